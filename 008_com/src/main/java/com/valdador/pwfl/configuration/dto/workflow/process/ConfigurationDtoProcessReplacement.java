/*
 * Replacement rule for one process variable of a given type.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoProcessReplacement extends ConfigurationDtoConfigObject {

    private String variableId;

    private String type;

    public ConfigurationDtoProcessReplacement(String type, String variableId) {
        // The superclass name joins both parts. For example, type "user" and variableId "v1" give
        // "user - v1", and a null part appears as "null".
        super(type + " - " + variableId);
        this.type = type;
        this.variableId = variableId;
    }
}
