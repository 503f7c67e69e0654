/*
 * Holds a replacement upload for the file with fileId, plus index values keyed by Long.
 */
package com.valdador.pwfl.web.dto.archive;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.springframework.web.multipart.MultipartFile;

@Getter
@Setter
public class ChangeFileDto {

    private Long fileId;

    private MultipartFile file;

    private Map<Long, Object> indexes;
}
