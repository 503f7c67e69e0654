/*
 * Holds one locale's value for a field of a view. With only the Lombok builder, there is no
 * no-args constructor.
 */
package com.valdador.pwfl.view.dto;

import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class ViewTranslationDto {
    private Long id;
    private String locale;
    private String value;
    private Long translatedViewId;
    private String translatedViewName;
    private TranslatedFieldType translatedFieldType;
}
