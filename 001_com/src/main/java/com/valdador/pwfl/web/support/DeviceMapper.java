/*
 * Copies device fields one by one between the Device entity and DeviceDto. toEntity leaves the id
 * unset, so the built entity carries no identifier, while fromEntity copies the id back. A null
 * argument fails on its first getter call.
 */
package com.valdador.pwfl.web.support;

import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.web.dto.archive.DeviceDto;

import org.springframework.stereotype.Component;

/**
 * Device Mapper class
 */
@Component
public class DeviceMapper {

    public Device toEntity(DeviceDto dto) {
        return Device.builder()
                .deviceName(dto.getDeviceName())
                .devicePath(dto.getDevicePath())
                .deviceSize(dto.getDeviceSize())
                .deviceFreeSpace(dto.getDeviceFreeSpace())
                .build();
    }

    public DeviceDto fromEntity(Device device) {
        return DeviceDto.builder()
                .id(device.getId())
                .deviceName(device.getDeviceName())
                .devicePath(device.getDevicePath())
                .deviceSize(device.getDeviceSize())
                .deviceFreeSpace(device.getDeviceFreeSpace())
                .build();
    }
}
