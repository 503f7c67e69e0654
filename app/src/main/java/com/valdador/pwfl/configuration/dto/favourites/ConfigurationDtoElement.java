package com.valdador.pwfl.configuration.dto.favourites;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An element of an exported favourites set.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoElement extends ConfigurationDtoConfigObject {

    public ConfigurationDtoElement(String displayName) {
        super(displayName);
    }
}
