/*
 * Typed container of scheduled-task parameter DTOs whose constructor turns off property display in
 * its metadata on every new instance.
 */
package com.valdador.pwfl.configuration.dto.scheduledTasks;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoScheduledTaskParameterContainer extends ConfigurationDtoContainer<ConfigurationDtoScheduledTaskParameter> {
    public ConfigurationDtoScheduledTaskParameterContainer() {
        getMetadata().setDisplayProperties(false);
    }
}
