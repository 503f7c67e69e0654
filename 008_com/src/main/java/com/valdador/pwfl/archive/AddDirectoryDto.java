/*
 * Mutable, builder-built holder for a new directory's name, size, threshold, device id and root
 * directory id.
 */
package com.valdador.pwfl.archive;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class AddDirectoryDto {
    private String name;
    private Long size;
    private Long threshold;
    private Long deviceId;
    private Long rootDirectoryId;

}
