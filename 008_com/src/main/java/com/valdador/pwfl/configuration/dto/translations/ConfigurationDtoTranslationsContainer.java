/*
 * Typed container of available-language DTOs that inherits all of its behaviour from the generic
 * base container.
 */
package com.valdador.pwfl.configuration.dto.translations;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoTranslationsContainer extends
        ConfigurationDtoContainer<ConfigurationDtoAvailableLanguage> {

}
