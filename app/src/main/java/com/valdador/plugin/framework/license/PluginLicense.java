package com.valdador.plugin.framework.license;

import java.time.LocalDate;
import java.util.Optional;

/**
 * A plugin's licence as a verified licence file grants it: the plugin, the machine it is bound to and its expiry.
 */
public class PluginLicense {

    private final String pluginId;
    private final String macAddress;
    private final LocalDate expiredDate;

    public PluginLicense(String pluginId, String macAddress, LocalDate expiredDate) {
        this.pluginId = pluginId;
        this.macAddress = macAddress;
        this.expiredDate = expiredDate;
    }

    public String getPluginId() {
        return pluginId;
    }

    public Optional<String> getMacAddress() {
        return Optional.ofNullable(macAddress);
    }

    public Optional<LocalDate> getExpiredDate() {
        return Optional.ofNullable(expiredDate);
    }
}
