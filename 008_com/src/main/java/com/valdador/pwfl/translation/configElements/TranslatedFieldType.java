/*
 * Names which field of a translated entity a translation row holds.
 */
package com.valdador.pwfl.translation.configElements;

public enum TranslatedFieldType {
    NAME,
    DESCRIPTION,
    SUBJECT,
    ABBREVIATION
}
