package com.valdador.pwfl.configuration.dto.dashboards.gadgets;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A property of an exported dashboard gadget: its name, type and value.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDashboardGadgetProperty extends ConfigurationDtoConfigObject {

    private String name;
    private String type;
    private String value;

    public ConfigurationDtoDashboardGadgetProperty(String displayName) {
        super(displayName);
    }
}
