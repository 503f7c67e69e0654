/*
 * Holds one user group for configuration transfer as a Lombok bean with a name and a description.
 */
package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An exported user group, known by its name.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoGroup extends ConfigurationDtoConfigObject {

    private String name;
    private String description;

    /**
     * Only passes the display name on; name and description stay null until their setters run.
     */
    public ConfigurationDtoGroup(String displayName) {
        super(displayName);
    }
}
