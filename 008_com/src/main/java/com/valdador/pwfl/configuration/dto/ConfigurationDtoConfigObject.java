/*
 * Base for configuration DTOs; each instance owns a metadata object that is created before any
 * constructor body runs.
 */
package com.valdador.pwfl.configuration.dto;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public abstract class ConfigurationDtoConfigObject {

    private ConfigurationDtoConfigObjectMetadata metadata = new ConfigurationDtoConfigObjectMetadata();

    /**
     * Also flags the object as a container, which the no-arg constructor does not do.
     */
    public ConfigurationDtoConfigObject(String displayValue) {
        this.metadata.setDisplayValue(displayValue);
        this.getMetadata().setConfigContainer(true);
    }
}
