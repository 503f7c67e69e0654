/*
 * Container of process replacements that also carries one replacementTypeValue string, with a
 * Lombok getter and setter.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ConfigurationDtoProcessReplacementsContainer
        extends ConfigurationDtoContainer<ConfigurationDtoProcessReplacement> {

    private String replacementTypeValue;

    public ConfigurationDtoProcessReplacementsContainer() {
        // Hides property display and flags the object as a config container, the same flag the
        // workflow container sets.
        getMetadata().setDisplayProperties(false);
        getMetadata().setConfigContainer(true);
    }
}
