/*
 * Typed container of favourite set DTOs, labelled with the system translator's message for key
 * "fav.sets". The final transient translator is assigned before the constructor body reads it.
 */
package com.valdador.pwfl.configuration.dto.favourites;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.Translators;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
public class ConfigurationDtoSetsContainer extends ConfigurationDtoContainer<ConfigurationDtoSet> {
    private final transient Translator translator = Translators.getSystemTranslator();

    public ConfigurationDtoSetsContainer() {
        getMetadata().setDisplayValue(translator.getMessage("fav.sets"));
    }
}
