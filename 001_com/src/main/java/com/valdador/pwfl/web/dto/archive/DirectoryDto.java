/*
 * Mutable directory record that nests its root directory and device DTOs, with size, threshold and
 * two separate free-space figures, created via the Lombok builder.
 */
package com.valdador.pwfl.web.dto.archive;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class DirectoryDto {

    private Long id;
    private RootDirectoryDto rootDir;
    private DeviceDto device;
    private String directoryName;
    private Long directorySize;
    private Long directoryThreshold;
    private Long directoryFreeSpace;
    private Long trueDirectoryFreeSpace;
}
