package com.valdador.pwfl.configuration.dto.dashboards.gadgets;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A gadget of an exported dashboard.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDashboardGadget extends ConfigurationDtoConfigObject {

    public ConfigurationDtoDashboardGadget(String displayName) {
        super(displayName);
    }
}
