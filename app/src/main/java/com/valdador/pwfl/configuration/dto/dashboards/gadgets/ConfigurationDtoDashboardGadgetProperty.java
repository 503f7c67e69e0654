package com.valdador.pwfl.configuration.dto.dashboards.gadgets;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A property of an exported dashboard gadget.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDashboardGadgetProperty extends ConfigurationDtoConfigObject {

    public ConfigurationDtoDashboardGadgetProperty(String displayName) {
        super(displayName);
    }
}
