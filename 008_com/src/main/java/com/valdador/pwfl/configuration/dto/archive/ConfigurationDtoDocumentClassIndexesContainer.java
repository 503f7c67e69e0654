/*
 * Typed container for document class indexes, adding nothing to the base container and leaving its
 * metadata as is.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDocumentClassIndexesContainer
        extends ConfigurationDtoContainer<ConfigurationDtoDocumentClassIndex> {
}
