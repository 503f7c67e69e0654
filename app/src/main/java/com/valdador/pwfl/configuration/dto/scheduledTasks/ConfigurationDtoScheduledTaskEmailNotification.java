/*
 * Carries one notified e-mail address through configuration transfer as a Lombok bean.
 */
package com.valdador.pwfl.configuration.dto.scheduledTasks;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An e-mail address an exported scheduled task notifies.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoScheduledTaskEmailNotification extends ConfigurationDtoConfigObject {

    private String email;

    /**
     * The one address serves twice: it goes to the base constructor as the display name and is
     * kept in the email field.
     */
    public ConfigurationDtoScheduledTaskEmailNotification(String email) {
        super(email);
        this.email = email;
    }
}
