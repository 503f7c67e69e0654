package com.valdador.pwfl.configuration.dto.structure;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An exported organizational unit, known by its symbol; its higher unit and its director's
 * position are named by their symbols.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoOrgUnit extends ConfigurationDtoConfigObject {

    private String name;
    private String symbol;
    private String description;
    private String higherOrgUnit;
    private String directorPosition;

    public ConfigurationDtoOrgUnit(String displayName) {
        super(displayName);
    }
}
