/*
 * Typed container for the notifications of one process; it adds no behaviour beyond its
 * superclass.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoProcessNotificationsContainer
        extends ConfigurationDtoContainer<ConfigurationDtoProcessNotification> {
}
