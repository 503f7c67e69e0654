package com.valdador.pwfl.configuration.dto.dashboards.gadgets;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.NoArgsConstructor;

/**
 * A gadget of an exported dashboard.
 */
@NoArgsConstructor
public class ConfigurationDtoDashboardGadget extends ConfigurationDtoConfigObject {

    public ConfigurationDtoDashboardGadget(String displayName) {
        super(displayName);
    }
}
