package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An exported setting of a process: a field's value, of the process or of one of its tasks.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoProcessSetting extends ConfigurationDtoConfigObject {

    private String taskTypeName;
    private String processFieldName;
    private String processFieldValue;

    public ConfigurationDtoProcessSetting(String displayName) {
        super(displayName);
    }
}
