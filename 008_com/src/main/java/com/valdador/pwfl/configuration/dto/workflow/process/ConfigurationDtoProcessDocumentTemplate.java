/*
 * Holds one document template of a process: a name, copied from the constructor argument into the
 * superclass name as well, and a path held as an editable property rather than a plain string.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoEditableProperty;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoProcessDocumentTemplate extends ConfigurationDtoConfigObject {

    private String templateName;

    private ConfigurationDtoEditableProperty templatePath;

    public ConfigurationDtoProcessDocumentTemplate(String name) {
        super(name);
        this.templateName = name;
    }
}
