/*
 * Holds one favourites set for configuration transfer as a Lombok bean, with its elements kept in
 * a typed container, not a bare list.
 */
package com.valdador.pwfl.configuration.dto.favourites;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An exported favourites set: its owner's name, name, description and elements.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoSet extends ConfigurationDtoConfigObject {

    private String owner;
    private String name;
    private String description;
    /**
     * Initialised here, so both constructors yield a set whose elements container is empty and
     * non-null.
     */
    private ConfigurationDtoElementsContainer elements = new ConfigurationDtoElementsContainer();

    public ConfigurationDtoSet(String displayName) {
        super(displayName);
    }
}
