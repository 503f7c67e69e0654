/*
 * Container for the header fields of a process; like the fields and settings containers, it turns
 * off property display when constructed.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoProcessHeaderContainer
        extends ConfigurationDtoContainer<ConfigurationDtoProcessHeaderField> {

    public ConfigurationDtoProcessHeaderContainer() {
        getMetadata().setDisplayProperties(false);
    }
}
