/*
 * Holds one displayed child index of a document class association: an index name and its ordinal
 * position.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDocumentClassAssociationDisplayedChildIndex extends ConfigurationDtoConfigObject {

    private String indexName;

    /**
     * Boxed Integer, so the position can be null when none is set.
     */
    private Integer ordinalNumber;
}
