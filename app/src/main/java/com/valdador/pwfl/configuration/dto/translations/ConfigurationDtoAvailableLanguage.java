package com.valdador.pwfl.configuration.dto.translations;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A language whose translations are exported: the language's tag and, for each translation type,
 * the translations the administrator keeps in it.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoAvailableLanguage extends ConfigurationDtoConfigObject {

    private String language;
    private List<ConfigurationDtoTranslationsType> translationsTypes = new ArrayList<>();

    public ConfigurationDtoAvailableLanguage(String displayName) {
        super(displayName);
    }
}
