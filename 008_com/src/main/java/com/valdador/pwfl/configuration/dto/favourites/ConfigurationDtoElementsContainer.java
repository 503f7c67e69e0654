/*
 * Typed container of favourite element DTOs whose translator is fetched with Translators.get keyed
 * by this class, not the system translator.
 */
package com.valdador.pwfl.configuration.dto.favourites;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.Translators;

import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@NoArgsConstructor
public class ConfigurationDtoElementsContainer extends ConfigurationDtoContainer<ConfigurationDtoElement> {

    private final transient Translator translator
            = Translators.get(ConfigurationDtoElementsContainer.class);

    /**
     * Only this constructor sets the display value from key "elements" and adopts the given list
     * by reference. The no-args constructor leaves both at the inherited defaults.
     */
    public ConfigurationDtoElementsContainer(List<ConfigurationDtoElement> elements) {
        getMetadata().setDisplayValue(translator.getMessage("elements"));
        this.list = elements;
    }
}
