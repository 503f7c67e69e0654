package com.valdador.pwfl.web.dto.archive;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document template's new name and path.
 */
@Getter
@Setter
@NoArgsConstructor
public class UpdateDocumentTemplateDto {

    private Long id;
    private String templateName;
    private String templatePath;
}
