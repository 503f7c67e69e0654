/*
 * Writes per-locale translations of configuration element fields and keeps the translation cache
 * in step. updateTranslations validates each entry and checks that the element exists. It then
 * finds the row for that element, field and locale, deleting it for an empty value and otherwise
 * creating or updating it. resetTranslations bulk-deletes a locale's rows for the chosen kinds.
 * After each change the cache is cleared at once and again after the commit.
 */
package com.valdador.pwfl.translation;

import com.valdador.pwfl.administration.configuration.SystemPropertiesHelper;
import com.valdador.pwfl.translation.dto.ConfigElementModifiedTranslationDto;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Changes the translations of configuration elements: a field's text in a locale is kept in the
 * translation table of the element's kind; an empty text, or a reset, drops it.
 */
@Service
public class ConfigElementTranslationService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private SystemPropertiesHelper systemPropertiesHelper;

    @Autowired
    private ConfigElementTranslationsCache translationsCache;

    /** The kinds of configuration elements the program holds. */
    public List<String> getTranslationSources() {
        // Only stored kinds are offered, by enum constant name, which are the names
        // resetTranslations matches.
        return Arrays.stream(TranslatedConfigElementType.values()).filter(TranslatedConfigElementType::isStored)
                .map(Enum::name).collect(Collectors.toList());
    }

    public List<String> getLocales() {
        return systemPropertiesHelper.getSupportedLanguagesParameter();
    }

    @Transactional
    public void updateTranslations(List<ConfigElementModifiedTranslationDto> translations, Locale locale) {
        Session session = sessionFactory.getCurrentSession();
        for (ConfigElementModifiedTranslationDto translation : translations) {
            TranslatedConfigElementType type = translation.getSource();
            // One invalid entry throws a runtime exception, which rolls back the entries this call
            // has already written.
            if (type == null || !type.isStored() || translation.getTranslatedEntityId() == null
                    || translation.getTranslatedFieldType() == null) {
                throw new IllegalArgumentException("A translation needs a configuration element and its field");
            }
            // Loaded first so that a missing element is reported instead of getting a translation
            // row pointing at nothing.
            Object element = session.get(type.getEntityType(), translation.getTranslatedEntityId());
            if (element == null) {
                throw new IllegalArgumentException("No " + type + " " + translation.getTranslatedEntityId());
            }
            // uniqueResult expects at most one row per element, field and locale; Hibernate throws
            // if it finds more.
            Object row = session.createQuery("from " + type.getTranslationType().getName()
                            + " where translatedEntity.id = :id and translatedFieldType = :field and locale = :locale")
                    .setParameter("id", translation.getTranslatedEntityId())
                    .setParameter("field", translation.getTranslatedFieldType())
                    .setParameter("locale", locale.toString()).uniqueResult();
            // Both null and "" count as empty and remove the row; a value of only spaces is not
            // empty and is stored.
            if (StringUtils.isEmpty(translation.getValue())) {
                if (row != null) {
                    session.delete(row);
                }
            } else {
                if (row == null) {
                    row = newTranslation(type, element, translation, locale);
                }
                // The value is set on both new and loaded rows; saveOrUpdate inserts the new one
                // or updates the existing one.
                PropertyAccessorFactory.forBeanPropertyAccess(row).setPropertyValue("value", translation.getValue());
                session.saveOrUpdate(row);
            }
            // Runs for each processed entry, even when there was no row to delete.
            invalidateNowAndAfterCommit(() -> translationsCache.invalidateTranslations(type, translation.getTranslatedEntityId()));
        }
    }

    /** Drops the translations of the locale: those of the kinds named, or of all kinds. */
    @Transactional
    public void resetTranslations(List<String> sources, Locale locale) {
        for (TranslatedConfigElementType type : TranslatedConfigElementType.values()) {
            // An empty sources list selects every stored kind; names are compared with the enum
            // constant names.
            if (type.isStored() && (sources.isEmpty() || sources.contains(type.name()))) {
                // A bulk HQL delete works outside the session's loaded entities, and the whole
                // cache is cleared afterwards instead of per element.
                sessionFactory.getCurrentSession()
                        .createQuery("delete from " + type.getTranslationType().getName() + " where locale = :locale")
                        .setParameter("locale", locale.toString()).executeUpdate();
            }
        }
        invalidateNowAndAfterCommit(translationsCache::invalidateAll);
    }

    /** Empties the cache now and again after the commit, so a read in between cannot keep the old value. */
    private static void invalidateNowAndAfterCommit(Runnable invalidation) {
        // registerSynchronization needs active transaction synchronization, which the
        // @Transactional callers provide.
        invalidation.run();
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCommit() {
                // Runs only after a commit; on rollback only the immediate clearing has happened.
                invalidation.run();
            }
        });
    }

    private static Object newTranslation(TranslatedConfigElementType type, Object element,
            ConfigElementModifiedTranslationDto translation, Locale locale) {
        try {
            // The translation class needs a no-argument constructor; reflective failures surface
            // as IllegalStateException.
            Object row = type.getTranslationType().getDeclaredConstructor().newInstance();
            BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(row);
            wrapper.setPropertyValue("translatedEntity", element);
            wrapper.setPropertyValue("translatedFieldType", translation.getTranslatedFieldType());
            // Stored in toString form, matching the locale comparisons in these queries and in the
            // provider.
            wrapper.setPropertyValue("locale", locale.toString());
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
