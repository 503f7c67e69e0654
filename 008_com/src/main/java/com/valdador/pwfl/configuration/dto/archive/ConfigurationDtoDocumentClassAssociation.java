/*
 * DTO linking a parent and a child document class by name, with a separator, an empty-values flag
 * and two index containers.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDocumentClassAssociation extends ConfigurationDtoConfigObject {

    private String parentClassName;
    private String childClassName;
    private String separator;
    private boolean associateOnEmptyValues;

    private ConfigurationDtoDocumentClassAssociationIndexesContainer associatedIndexes = new ConfigurationDtoDocumentClassAssociationIndexesContainer();
    private ConfigurationDtoDocumentClassAssociationDisplayedChildIndexesContainer displayedChildIndexes = new ConfigurationDtoDocumentClassAssociationDisplayedChildIndexesContainer();

    /**
     * Uses the child class name as display value, excludes the node from expand-all and hides its
     * properties; there is no equals override, so equality is by reference.
     */
    public ConfigurationDtoDocumentClassAssociation(String childClassName) {
        super(childClassName);
        this.childClassName = childClassName;
        this.getMetadata().setExpandWithAll(false);
        this.getMetadata().setDisplayProperties(false);
    }

}
