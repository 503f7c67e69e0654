package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.archive.Directory;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The root directory of a directory, by id and name only.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class RootDirectoryDto {

    private Long id;
    private String directoryName;

    /**
     * A null directory maps to null.
     */
    public static RootDirectoryDto fromEntity(Directory directory) {
        if (directory == null) {
            return null;
        }
        return new RootDirectoryDto(directory.getId(), directory.getDirectoryName());
    }
}
