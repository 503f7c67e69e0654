/*
 * Lists system texts of a locale in two forms: the defaults, read from every translator registered
 * in Translators in every scope, and the administrators' changes, read from the database. Both
 * come back as transfer objects holding source, scope, key, locale and value.
 */
package com.valdador.pwfl.translation;

import com.valdador.pwfl.translation.dto.SystemTranslationDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The texts of the system's translators in a locale (their own) and those an administrator has
 * changed (kept in pm_system_translations).
 */
@Component
public class SystemTranslationProvider {

    @Autowired
    private SessionFactory sessionFactory;

    public List<SystemTranslationDto> getDefaultTranslations(Locale locale) {
        List<SystemTranslationDto> translations = new ArrayList<>();
        // Goes through every scope, so a source name registered in both scopes appears once for
        // each scope.
        for (TranslatorScope scope : TranslatorScope.values()) {
            Translators.getAllByName(scope).forEach((source, translator) -> {
                // Copying into a TreeMap sorts each translator's messages by key.
                Map<String, String> messages = new TreeMap<>(translator.getMessages(locale));
                messages.forEach((key, value) -> translations.add(
                        new SystemTranslationDto(source, scope, key, locale.toString(), value)));
            });
        }
        return translations;
    }

    @Transactional(readOnly = true)
    public List<SystemTranslationDto> getModifiedTranslations(Locale locale) {
        // Rows are ordered by source and then key, and matched on locale.toString(), the form the
        // changes are saved with.
        List<SystemTranslation> rows = sessionFactory.getCurrentSession()
                .createQuery("from SystemTranslation where locale = :locale order by source, key", SystemTranslation.class)
                .setParameter("locale", locale.toString()).list();
        List<SystemTranslationDto> translations = new ArrayList<>();
        // Entities are turned into DTOs while the read-only transaction is still open.
        rows.forEach(row -> translations.add(
                new SystemTranslationDto(row.getSource(), row.getScope(), row.getKey(), row.getLocale(), row.getValue())));
        return translations;
    }
}
