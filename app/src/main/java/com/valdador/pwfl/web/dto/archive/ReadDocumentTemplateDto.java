package com.valdador.pwfl.web.dto.archive;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document template as the API lists it.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ReadDocumentTemplateDto {

    private Long id;
    private String processId;
    private String templateName;
    private String templatePath;
}
