package com.valdador.pwfl.configuration.dto.scheduledTasks;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.NoArgsConstructor;

/**
 * An e-mail address an exported scheduled task notifies.
 */
@NoArgsConstructor
public class ConfigurationDtoScheduledTaskEmailNotification extends ConfigurationDtoConfigObject {

    public ConfigurationDtoScheduledTaskEmailNotification(String displayName) {
        super(displayName);
    }
}
