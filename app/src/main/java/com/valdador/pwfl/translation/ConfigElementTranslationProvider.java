/*
 * Reads configuration element texts through Hibernate in read-only transactions.
 * getDefaultTranslations walks each stored element kind, loads all of its entities and emits one
 * row per translated field the entity exposes, with a null locale. getModifiedTranslations loads
 * one locale's translation rows per kind and emits them with that locale. Both read properties
 * reflectively by name, so entity and translation classes must offer id, name, translatedEntity,
 * translatedFieldType and value.
 */
package com.valdador.pwfl.translation;

import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.translation.dto.ConfigElementTranslationDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The texts of the configuration elements: their own (each translated field of each element, in
 * no locale) and their translations in a locale.
 */
@Component
public class ConfigElementTranslationProvider {

    @Autowired
    private SessionFactory sessionFactory;

    @Transactional(readOnly = true)
    public List<ConfigElementTranslationDto> getDefaultTranslations() {
        Session session = sessionFactory.getCurrentSession();
        List<ConfigElementTranslationDto> translations = new ArrayList<>();
        for (TranslatedConfigElementType type : TranslatedConfigElementType.values()) {
            // Kinds not marked as stored are skipped, here and in getModifiedTranslations.
            if (!type.isStored()) {
                continue;
            }
            for (Object element : session.createQuery("from " + type.getEntityType().getName()).list()) {
                BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(element);
                for (TranslatedFieldType fieldType : type.getFieldTypes()) {
                    // The field type's enum name, lower-cased, serves as the property name; for
                    // example DESCRIPTION reads the property description, and a field the entity
                    // lacks is skipped.
                    String property = fieldType.name().toLowerCase(Locale.ROOT);
                    if (wrapper.isReadableProperty(property)) {
                        translations.add(new ConfigElementTranslationDto(type, (Long) wrapper.getPropertyValue("id"),
                                nameOf(wrapper), fieldType, null, (String) wrapper.getPropertyValue(property)));
                    }
                }
            }
        }
        return translations;
    }

    @Transactional(readOnly = true)
    public List<ConfigElementTranslationDto> getModifiedTranslations(Locale locale) {
        Session session = sessionFactory.getCurrentSession();
        List<ConfigElementTranslationDto> translations = new ArrayList<>();
        for (TranslatedConfigElementType type : TranslatedConfigElementType.values()) {
            if (!type.isStored()) {
                continue;
            }
            List<?> rows = session.createQuery("from " + type.getTranslationType().getName() + " where locale = :locale")
                    .setParameter("locale", locale.toString()).list();
            for (Object row : rows) {
                BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(row);
                // The element's id and name come from the entity that the translation row points
                // to.
                BeanWrapper element = PropertyAccessorFactory.forBeanPropertyAccess(wrapper.getPropertyValue("translatedEntity"));
                translations.add(new ConfigElementTranslationDto(type, (Long) element.getPropertyValue("id"), nameOf(element),
                        (TranslatedFieldType) wrapper.getPropertyValue("translatedFieldType"), locale.toString(),
                        (String) wrapper.getPropertyValue("value")));
            }
        }
        return translations;
    }

    private static String nameOf(BeanWrapper element) {
        // An element without a name property gets a null name instead of causing a failure.
        return element.isReadableProperty("name") ? (String) element.getPropertyValue("name") : null;
    }
}
