/*
 * Root structure node that holds a positions container and an org-units container, and marks its
 * own metadata as a config container.
 */
package com.valdador.pwfl.configuration.dto.structure;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;

public class ConfigurationDtoStructureContainer extends ConfigurationDtoConfigObject {

    /**
     * Both sub-containers are final, are created when the object is built and have no setters.
     * Their getters therefore never return null, and callers fill them in place.
     */
    @Getter
    private final ConfigurationDtoPositionsContainer positions = new ConfigurationDtoPositionsContainer();

    @Getter
    private final ConfigurationDtoOrgUnitsContainer orgunits = new ConfigurationDtoOrgUnitsContainer();

    public ConfigurationDtoStructureContainer() {
        getMetadata().setConfigContainer(true);
    }

}
