/*
 * Container of parent-to-child index pairs; its constructor marks the metadata hidden, so each new
 * instance starts hidden.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDocumentClassAssociationIndexesContainer
        extends ConfigurationDtoContainer<ConfigurationDtoDocumentClassAssociationIndex> {

    public ConfigurationDtoDocumentClassAssociationIndexesContainer() {
        this.getMetadata().setHidden(true);
    }
}
