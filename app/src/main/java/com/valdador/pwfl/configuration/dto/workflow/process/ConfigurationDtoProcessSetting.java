package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.NoArgsConstructor;

/**
 * An exported setting of a process.
 */
@NoArgsConstructor
public class ConfigurationDtoProcessSetting extends ConfigurationDtoConfigObject {

    public ConfigurationDtoProcessSetting(String displayName) {
        super(displayName);
    }
}
