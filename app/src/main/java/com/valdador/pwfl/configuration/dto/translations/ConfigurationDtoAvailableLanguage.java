package com.valdador.pwfl.configuration.dto.translations;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A language whose translations are exported.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoAvailableLanguage extends ConfigurationDtoConfigObject {

    public ConfigurationDtoAvailableLanguage(String displayName) {
        super(displayName);
    }
}
