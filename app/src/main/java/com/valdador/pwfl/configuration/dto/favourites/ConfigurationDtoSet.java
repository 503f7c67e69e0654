package com.valdador.pwfl.configuration.dto.favourites;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.NoArgsConstructor;

/**
 * An exported favourites set.
 */
@NoArgsConstructor
public class ConfigurationDtoSet extends ConfigurationDtoConfigObject {

    public ConfigurationDtoSet(String displayName) {
        super(displayName);
    }
}
