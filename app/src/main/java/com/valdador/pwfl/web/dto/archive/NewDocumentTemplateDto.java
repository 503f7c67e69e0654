package com.valdador.pwfl.web.dto.archive;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A new document template of a process definition.
 */
@Getter
@Setter
@NoArgsConstructor
public class NewDocumentTemplateDto {

    private String processId;
    private String templateName;
    private String templatePath;
}
