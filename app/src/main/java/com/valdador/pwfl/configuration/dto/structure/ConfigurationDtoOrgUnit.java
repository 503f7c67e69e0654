package com.valdador.pwfl.configuration.dto.structure;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An exported organizational unit.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoOrgUnit extends ConfigurationDtoConfigObject {

    public ConfigurationDtoOrgUnit(String displayName) {
        super(displayName);
    }
}
