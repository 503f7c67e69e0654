package com.valdador.pwfl.configuration.dto.structure;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.NoArgsConstructor;

/**
 * An exported organizational unit.
 */
@NoArgsConstructor
public class ConfigurationDtoOrgUnit extends ConfigurationDtoConfigObject {

    public ConfigurationDtoOrgUnit(String displayName) {
        super(displayName);
    }
}
