/*
 * Container of document class protection entries, hidden on creation through an instance
 * initializer block.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDocumentClassProtectionsContainer
        extends ConfigurationDtoContainer<ConfigurationDtoDocumentClassProtection> {

    {
        this.getMetadata().setHidden(true);
    }
}
