package com.valdador.pwfl.web.dto.archive;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * How many documents of a class an association joins to a document.
 */
@Getter
@Setter
@AllArgsConstructor
public class AssociatedDocumentsDto {

    private Long associationId;
    private Long documentClassId;
    private String documentClassName;
    private long documentsCount;
}
