package com.valdador.pwfl.configuration.dto.structure;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An exported position, known by its symbol; its higher position and its unit are named by their
 * symbols.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoPosition extends ConfigurationDtoConfigObject {

    private String name;
    private String symbol;
    private String description;
    private String higherPosition;
    private String orgUnit;

    public ConfigurationDtoPosition(String displayName) {
        super(displayName);
    }
}
