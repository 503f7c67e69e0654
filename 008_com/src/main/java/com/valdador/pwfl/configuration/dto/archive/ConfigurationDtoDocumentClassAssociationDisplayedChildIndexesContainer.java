/*
 * Container of displayed child index entries whose metadata is marked hidden as soon as an
 * instance is built.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDocumentClassAssociationDisplayedChildIndexesContainer
        extends ConfigurationDtoContainer<ConfigurationDtoDocumentClassAssociationDisplayedChildIndex> {

    public ConfigurationDtoDocumentClassAssociationDisplayedChildIndexesContainer() {
        // Every new instance starts hidden; code that wants it shown has to reset the flag after
        // construction.
        this.getMetadata().setHidden(true);
    }
}
