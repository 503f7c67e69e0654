/*
 * Mutable carrier for creating or updating a parent–child link between two document classes. It
 * holds the index pairings and the indexes to display, and Lombok supplies accessors, a builder
 * and both constructors.
 */
package com.valdador.pwfl.web.dto.archive;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class UpsertDocumentClassAssociationDto {

    private Long id;
    private Long parentClassId;
    private Long childClassId;
    private List<AssociatedIndexesDto> associatedIndexes;
    private String separator;
    private List<DisplayedIndexDto> displayedIndexes;
    /**
     * Primitive, so it reads false unless it is set.
     */
    private boolean associateOnEmptyValues;

}
