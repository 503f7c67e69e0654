/*
 * Container of conditional protection entries; the constructor hides its metadata, so each
 * instance starts hidden.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDocumentClassConditionProtectionsContainer
        extends ConfigurationDtoContainer<ConfigurationDtoDocumentClassConditionProtection> {

    public ConfigurationDtoDocumentClassConditionProtectionsContainer() {
        this.getMetadata().setHidden(true);
    }
}
