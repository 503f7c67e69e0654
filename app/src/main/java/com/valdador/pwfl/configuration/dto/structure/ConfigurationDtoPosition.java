package com.valdador.pwfl.configuration.dto.structure;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An exported position.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoPosition extends ConfigurationDtoConfigObject {

    public ConfigurationDtoPosition(String displayName) {
        super(displayName);
    }
}
