package com.valdador.pwfl.web.controller.api.security;

import lombok.Getter;
import lombok.Setter;

/**
 * The device a client logs in from, as its request parameters describe it; a mobile client names
 * its operating system (Android, iOS).
 */
@Getter
@Setter
public class DeviceInfo {

    private String operatingSystem;
    private String operatingSystemVersion;
    private String model;
    private String manufacturer;
    private String fingerprint;
    private String deviceId;
    private String internalSystemVersion;
    private String appVersion;
}
