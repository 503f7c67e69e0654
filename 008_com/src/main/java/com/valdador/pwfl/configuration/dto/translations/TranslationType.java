/*
 * Enumerates the three translation categories. Each constant carries the message key that
 * MessageHelper resolves to a display label.
 */
package com.valdador.pwfl.configuration.dto.translations;


import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum TranslationType {
    /**
     * Each argument is a message key, not display text. Renaming one breaks the lookup unless the
     * message bundle changes with it.
     */
    SYSTEM("Tlumaczenia_systemowe"),
    CONFIG_ELEMENT("Elementy_konfiguracyjne_systemu"),
    CUSTOM("Tlumaczenia_niestandardowe");

    @Getter
    private String translationKey;
}
