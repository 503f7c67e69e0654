/*
 * Marks a user setting in configuration transfer; it declares no fields of its own, so it holds
 * only what the base object holds.
 */
package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.NoArgsConstructor;

/**
 * An exported user setting.
 */
@NoArgsConstructor
public class ConfigurationDtoUserSetting extends ConfigurationDtoConfigObject {

    public ConfigurationDtoUserSetting(String displayName) {
        super(displayName);
    }
}
