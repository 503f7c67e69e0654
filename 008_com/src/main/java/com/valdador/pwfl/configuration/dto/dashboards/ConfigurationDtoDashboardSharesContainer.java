/*
 * Typed container of dashboard share DTOs; its constructor marks the metadata hidden, so every new
 * instance starts hidden.
 */
package com.valdador.pwfl.configuration.dto.dashboards;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDashboardSharesContainer extends ConfigurationDtoContainer<ConfigurationDtoDashboardShare> {
    public ConfigurationDtoDashboardSharesContainer() {
        getMetadata().setHidden(true);
    }
}
