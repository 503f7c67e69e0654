package com.valdador.pwfl.configuration.dto.dashboards.gadgets;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.NoArgsConstructor;

/**
 * A property of an exported dashboard gadget.
 */
@NoArgsConstructor
public class ConfigurationDtoDashboardGadgetProperty extends ConfigurationDtoConfigObject {

    public ConfigurationDtoDashboardGadgetProperty(String displayName) {
        super(displayName);
    }
}
