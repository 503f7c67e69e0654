package com.valdador.pwfl.configuration.dto.scheduledTasks;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.NoArgsConstructor;

/**
 * A user an exported scheduled task notifies.
 */
@NoArgsConstructor
public class ConfigurationDtoScheduledTaskUserNotification extends ConfigurationDtoConfigObject {

    public ConfigurationDtoScheduledTaskUserNotification(String displayName) {
        super(displayName);
    }
}
