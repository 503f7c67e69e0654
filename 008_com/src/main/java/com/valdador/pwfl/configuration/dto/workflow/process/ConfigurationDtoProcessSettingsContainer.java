/*
 * Container for process settings; its constructor turns off property display in the metadata, as
 * the fields and header containers do.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoProcessSettingsContainer
        extends ConfigurationDtoContainer<ConfigurationDtoProcessSetting> {

    public ConfigurationDtoProcessSettingsContainer() {
        getMetadata().setDisplayProperties(false);
    }
}
