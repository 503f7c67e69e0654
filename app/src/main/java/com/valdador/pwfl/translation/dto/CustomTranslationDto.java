package com.valdador.pwfl.translation.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A custom text: its key and its value in a locale.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CustomTranslationDto {

    private String key;

    private String locale;

    private String value;
}
