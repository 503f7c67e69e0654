package com.valdador.pwfl.i18n.utils;

/**
 * Gives the languages the system offers, as the ';'-separated parameter value, e.g. "en;pl".
 */
public interface SupportedLanguagesProvider {

    String getSupportedLocalesParam();
}
