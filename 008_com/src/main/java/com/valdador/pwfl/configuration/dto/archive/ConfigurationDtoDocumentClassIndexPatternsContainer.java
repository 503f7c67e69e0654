/*
 * Container of index pattern entries whose metadata is hidden on creation.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDocumentClassIndexPatternsContainer extends ConfigurationDtoContainer<ConfigurationDtoDocumentClassIndexPattern> {

    {
        // Instance initializer: runs on every constructor path, just after the superclass
        // constructor.
        this.getMetadata().setHidden(true);
    }
}
