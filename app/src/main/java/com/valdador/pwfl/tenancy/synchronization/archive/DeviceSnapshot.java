package com.valdador.pwfl.tenancy.synchronization.archive;

import com.valdador.pwfl.archive.Device;

import lombok.Getter;
import lombok.Setter;

/**
 * A storage device; "{client}" in its path stands for the client's id.
 */
@Getter
@Setter
public class DeviceSnapshot {

	private String deviceName;

	private String devicePath;

	private Long deviceSize;

	public Device newDevice() {
		Device device = new Device();
		device.setDeviceName(deviceName);
		device.setDevicePath(devicePath);
		device.setDeviceSize(deviceSize);
		return device;
	}
}
