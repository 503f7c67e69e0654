package com.valdador.pwfl.configuration.dto.favourites;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An element of an exported favourites set: what it opens (type and parameter), under which name
 * and at which position.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoElement extends ConfigurationDtoConfigObject {

    private String name;
    private String type;
    private String parameter;
    private boolean counted;
    private String displayNameMode;
    private Integer position;
    private boolean newWindow;
    private boolean hasInputVariables;
    private String inputVariables;

    public ConfigurationDtoElement(String displayName) {
        super(displayName);
    }
}
