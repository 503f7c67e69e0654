/*
 * Typed container of scheduled-task email notification DTOs whose constructor turns off property
 * display in its metadata on every new instance.
 */
package com.valdador.pwfl.configuration.dto.scheduledTasks;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoScheduledTaskEmailNotificationContainer extends ConfigurationDtoContainer<ConfigurationDtoScheduledTaskEmailNotification> {
    public ConfigurationDtoScheduledTaskEmailNotificationContainer() {
        getMetadata().setDisplayProperties(false);
    }
}
