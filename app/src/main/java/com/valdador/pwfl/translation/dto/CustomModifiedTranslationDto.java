package com.valdador.pwfl.translation.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A custom text to keep under its key; an empty value removes the key.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CustomModifiedTranslationDto {

    private String key;

    private String value;
}
