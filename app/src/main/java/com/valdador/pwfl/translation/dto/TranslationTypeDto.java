package com.valdador.pwfl.translation.dto;

import com.valdador.pwfl.configuration.dto.translations.TranslationType;
import com.valdador.pwfl.i18n.MessageHelper;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A kind of translations (system, configuration elements, custom) with its name in the user's
 * language.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TranslationTypeDto {

    private String type;

    private String name;

    public static TranslationTypeDto from(TranslationType type) {
        return new TranslationTypeDto(type.name(), MessageHelper.getMessage(type.getTranslationKey()));
    }
}
