/*
 * Typed container of gadget property DTOs, built either empty or around a supplied list.
 */
package com.valdador.pwfl.configuration.dto.dashboards.gadgets;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ConfigurationDtoDashboardGadgetPropertyContainer extends ConfigurationDtoContainer<ConfigurationDtoDashboardGadgetProperty> {
    public ConfigurationDtoDashboardGadgetPropertyContainer(List<ConfigurationDtoDashboardGadgetProperty> properties) {
        // Stores the caller's list reference directly, so later changes to that list show through
        // this container.
        this.list = properties;
    }
}
