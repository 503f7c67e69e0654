/*
 * Turns the custom texts of one locale, which the custom translation service reads from that
 * locale's file, into a list of transfer objects, each holding a key, the locale's toString form
 * and the text.
 */
package com.valdador.pwfl.translation;

import com.valdador.pwfl.translation.dto.CustomTranslationDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The custom texts of a locale, by key.
 */
@Component
public class CustomTranslationProvider {

    @Autowired
    private CustomTranslationService customTranslationService;

    public List<CustomTranslationDto> getCustomTranslations(Locale locale) {
        Properties properties = customTranslationService.getTranslations(locale);
        List<CustomTranslationDto> translations = new ArrayList<>();
        // Sorting the names gives a fixed order by key, because Properties keeps no order of its
        // own; a locale without a file yields an empty list.
        properties.stringPropertyNames().stream().sorted().forEach(key ->
                translations.add(new CustomTranslationDto(key, locale.toString(), properties.getProperty(key))));
        return translations;
    }
}
