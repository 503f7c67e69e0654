package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An exported setting of a process.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoProcessSetting extends ConfigurationDtoConfigObject {

    public ConfigurationDtoProcessSetting(String displayName) {
        super(displayName);
    }
}
