/*
 * Carries the user name of one notified user through configuration transfer as a Lombok bean.
 */
package com.valdador.pwfl.configuration.dto.scheduledTasks;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user an exported scheduled task notifies.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoScheduledTaskUserNotification extends ConfigurationDtoConfigObject {

    private String userName;

    /**
     * The one user name serves twice: it goes to the base constructor as the display name and is
     * kept in userName.
     */
    public ConfigurationDtoScheduledTaskUserNotification(String userName) {
        super(userName);
        this.userName = userName;
    }
}
