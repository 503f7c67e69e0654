package com.valdador.pwfl.web.dto.variable.search;

import lombok.Data;

/** The columns of the results beyond the fields: the attached documents, and adding documents. */
@Data
public class ExtrasSearchModelDto {
    private ValueSearchModelDto showAttachedDocuments;
    private ValueSearchModelDto allowAttachDocuments;
}
