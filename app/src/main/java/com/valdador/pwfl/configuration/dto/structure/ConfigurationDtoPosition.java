package com.valdador.pwfl.configuration.dto.structure;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.NoArgsConstructor;

/**
 * An exported position.
 */
@NoArgsConstructor
public class ConfigurationDtoPosition extends ConfigurationDtoConfigObject {

    public ConfigurationDtoPosition(String displayName) {
        super(displayName);
    }
}
