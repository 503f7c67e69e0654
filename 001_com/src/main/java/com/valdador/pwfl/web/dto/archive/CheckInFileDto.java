/*
 * Holds a new upload with its description and comment, along with parentFileId.
 */
package com.valdador.pwfl.web.dto.archive;

import lombok.Getter;
import lombok.Setter;

import org.springframework.web.multipart.MultipartFile;

@Getter
@Setter
public class CheckInFileDto {

    private String description;

    private MultipartFile file;

    private Long parentFileId;

    private String comment;
}
