/*
 * Typed container of user setting DTOs that adjusts only its inherited metadata.
 */
package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoUserSettingsContainer extends ConfigurationDtoContainer<ConfigurationDtoUserSetting> {

    /**
     * Sets the display-properties flag to false on construction.
     */
    public ConfigurationDtoUserSettingsContainer() {
        getMetadata().setDisplayProperties(false);
    }
}
