/*
 * Container for notification recipients. Its constructor marks it hidden in its metadata, and it
 * is the only container in these files that does so.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoProcessNotificationRecipientsContainer
        extends ConfigurationDtoContainer<ConfigurationDtoProcessNotificationRecipient> {

    public ConfigurationDtoProcessNotificationRecipientsContainer() {
        getMetadata().setHidden(true);
    }
}
