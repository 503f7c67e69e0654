package com.valdador.pwfl.configuration.dto.favourites;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.NoArgsConstructor;

/**
 * An element of an exported favourites set.
 */
@NoArgsConstructor
public class ConfigurationDtoElement extends ConfigurationDtoConfigObject {

    public ConfigurationDtoElement(String displayName) {
        super(displayName);
    }
}
