package com.valdador.pwfl.translation.dto;

import com.valdador.pwfl.translation.TranslatedConfigElementType;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A translation of a configuration element's field to keep; an empty value drops it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConfigElementModifiedTranslationDto {

    private TranslatedConfigElementType source;

    private Long translatedEntityId;

    private TranslatedFieldType translatedFieldType;

    private String value;
}
