/*
 * Typed container of default dashboard DTOs; its constructor marks the metadata hidden on every
 * new instance.
 */
package com.valdador.pwfl.configuration.dto.dashboards;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDefaultDashboardsContainer extends ConfigurationDtoContainer<ConfigurationDtoDefaultDashboard> {
    public ConfigurationDtoDefaultDashboardsContainer() {
        getMetadata().setHidden(true);
    }
}
