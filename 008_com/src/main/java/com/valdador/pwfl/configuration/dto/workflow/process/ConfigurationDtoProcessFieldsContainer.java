/*
 * Container of process fields whose constructor switches off property display in its metadata.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoProcessFieldsContainer
        extends ConfigurationDtoContainer<ConfigurationDtoProcessField> {

    public ConfigurationDtoProcessFieldsContainer() {
        // Runs after the implicit no-argument superclass constructor, so the metadata it changes
        // comes from there.
        getMetadata().setDisplayProperties(false);
    }
}
