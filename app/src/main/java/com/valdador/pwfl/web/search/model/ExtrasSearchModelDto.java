package com.valdador.pwfl.web.search.model;

import lombok.Data;

/** The columns of the results beyond the fields: the attached documents, and adding documents. */
@Data
public class ExtrasSearchModelDto {
    private ValueSearchModelDto showAttachedDocuments = new ValueSearchModelDto();
    private ValueSearchModelDto allowAttachDocuments = new ValueSearchModelDto();
}
