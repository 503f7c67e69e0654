/*
 * Typed container for document class associations; unlike the index containers it adds no behavior
 * and leaves the metadata unchanged.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDocumentClassAssociationsContainer
        extends ConfigurationDtoContainer<ConfigurationDtoDocumentClassAssociation> {
}
