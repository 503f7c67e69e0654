package com.valdador.pwfl.translation.dto;

import com.valdador.pwfl.translation.TranslatedConfigElementType;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A text of a configuration element: the element (kind, id, own name), the field, and its value
 * in a locale (no locale for the element's own text).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConfigElementTranslationDto {

    private TranslatedConfigElementType source;

    private Long translatedEntityId;

    private String translatedEntityName;

    private TranslatedFieldType translatedFieldType;

    private String locale;

    private String value;
}
