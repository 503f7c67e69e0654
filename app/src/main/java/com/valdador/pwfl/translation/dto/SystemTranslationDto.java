package com.valdador.pwfl.translation.dto;

import com.valdador.pwfl.translation.TranslatorScope;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A text of the system: the translator it comes from (source), its scope (server or browser), its
 * key, and its value in a locale.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SystemTranslationDto {

    private String source;

    private TranslatorScope scope;

    private String key;

    private String locale;

    private String value;
}
