/*
 * Typed container of scheduled-task user notification DTOs whose constructor changes only its
 * inherited metadata.
 */
package com.valdador.pwfl.configuration.dto.scheduledTasks;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoScheduledTaskUserNotificationContainer extends
        ConfigurationDtoContainer<ConfigurationDtoScheduledTaskUserNotification> {

    public ConfigurationDtoScheduledTaskUserNotificationContainer() {
        // Turns off the metadata's display-properties flag for every new instance, so callers need
        // not set it themselves.
        getMetadata().setDisplayProperties(false);
    }

}
