/*
 * Configuration DTO for one translation category, holding its TranslationType and a free string
 * value. Its display value is looked up through MessageHelper.
 */
package com.valdador.pwfl.configuration.dto.translations;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.i18n.MessageHelper;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class ConfigurationDtoTranslationsType extends ConfigurationDtoConfigObject {

    @Setter
    @Getter
    private TranslationType translationType;

    @Setter
    @Getter
    private String value;

    /**
     * Resolves the display value once, at construction, from the enum's translation key. A null
     * type throws a NullPointerException here. An object made with the no-arg constructor, or one
     * whose type is later changed by the setter, does not get its display value recomputed.
     */
    public ConfigurationDtoTranslationsType(TranslationType translationType) {
        this.translationType = translationType;
        getMetadata().setDisplayValue(MessageHelper.getMessage(translationType.getTranslationKey()));
    }

}
