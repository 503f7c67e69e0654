/*
 * Mutable storage-device record with name, path, total size and free space, created through the
 * Lombok builder.
 */
package com.valdador.pwfl.web.dto.archive;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class DeviceDto {

    private Long id;
    private String deviceName;
    private String devicePath;
    private Long deviceSize;
    private Long deviceFreeSpace;
}
