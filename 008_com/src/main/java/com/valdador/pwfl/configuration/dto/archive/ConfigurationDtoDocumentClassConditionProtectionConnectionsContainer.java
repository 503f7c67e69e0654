/*
 * Typed container of connection DTOs whose metadata starts out hidden.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDocumentClassConditionProtectionConnectionsContainer extends ConfigurationDtoContainer<ConfigurationDtoDocumentClassConditionProtectionConnection> {
    public ConfigurationDtoDocumentClassConditionProtectionConnectionsContainer() {
        super();
        // Runs after super(), so it overrides any hidden value the base constructor set.
        getMetadata().setHidden(true);
    }
}
