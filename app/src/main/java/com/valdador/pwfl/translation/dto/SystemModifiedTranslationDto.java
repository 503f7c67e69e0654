package com.valdador.pwfl.translation.dto;

import com.valdador.pwfl.translation.TranslatorScope;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An administrator's text for a system key; an empty value drops the change.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SystemModifiedTranslationDto {

    private String source;

    private TranslatorScope scope;

    private String key;

    private String value;
}
