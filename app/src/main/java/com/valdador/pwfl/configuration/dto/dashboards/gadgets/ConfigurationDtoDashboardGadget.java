/*
 * Carries one dashboard gadget through configuration transfer as a plain Lombok bean with
 * generated accessors and a no-argument constructor; the second constructor only passes the
 * display name to the base constructor.
 */
package com.valdador.pwfl.configuration.dto.dashboards.gadgets;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A gadget of an exported dashboard: its kind (key), name, description, place and properties.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDashboardGadget extends ConfigurationDtoConfigObject {

    private String key;
    private String name;
    private String description;
    private ConfigurationDtoGadgetLayout layout;
    /**
     * Initialised here, so a gadget made by either constructor has an empty, non-null container to
     * add properties to.
     */
    private ConfigurationDtoDashboardGadgetPropertyContainer properties = new ConfigurationDtoDashboardGadgetPropertyContainer();

    public ConfigurationDtoDashboardGadget(String displayName) {
        super(displayName);
    }
}
