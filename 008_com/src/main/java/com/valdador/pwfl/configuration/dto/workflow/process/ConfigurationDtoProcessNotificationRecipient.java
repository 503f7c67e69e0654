/*
 * One recipient of a notification, holding the owning notification id, a recipient type and value,
 * and an exclusion marker.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoProcessNotificationRecipient extends ConfigurationDtoConfigObject {

    private String notificationdefid;

    private String recipientType;

    private String recipientVal;

    /**
     * Held as a String, not a boolean, so its meaning depends on the values callers store.
     */
    private String recipientExcluded;
}
