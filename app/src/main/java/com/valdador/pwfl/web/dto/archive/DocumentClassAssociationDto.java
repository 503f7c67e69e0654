package com.valdador.pwfl.web.dto.archive;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * An association of a parent document class to a child class: the index pairs that join their documents and the
 * child's indexes shown.
 */
@Getter
@Setter
public class DocumentClassAssociationDto {

    private Long id;
    private Long parentClassId;
    private Long childClassId;
    private String childClassName;
    private String separator;
    private boolean associateOnEmptyValues;
    private List<AssociatedIndexesDto> associatedIndexes;
    private List<DisplayedIndexDto> displayedIndexes;
}
