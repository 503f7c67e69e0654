package com.valdador.pwfl.configuration.dto.translations;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.NoArgsConstructor;

/**
 * A language whose translations are exported.
 */
@NoArgsConstructor
public class ConfigurationDtoAvailableLanguage extends ConfigurationDtoConfigObject {

    public ConfigurationDtoAvailableLanguage(String displayName) {
        super(displayName);
    }
}
