package com.valdador.pwfl.translation;

import com.valdador.pwfl.administration.configuration.SystemPropertiesHelper;
import com.valdador.pwfl.translation.dto.SystemModifiedTranslationDto;

import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Changes the system's texts: an administrator's text for a key in a locale replaces the one kept
 * before; an empty one, or a reset, drops it.
 */
@Service
public class SystemTranslationService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private SystemPropertiesHelper systemPropertiesHelper;

    /** The names of the system's translators, of both scopes. */
    public List<String> getTranslationSources() {
        TreeSet<String> sources = new TreeSet<>();
        for (TranslatorScope scope : TranslatorScope.values()) {
            sources.addAll(Translators.getAllByName(scope).keySet());
        }
        return List.copyOf(sources);
    }

    /** The languages the system supports. */
    public List<String> getLocales() {
        return systemPropertiesHelper.getSupportedLanguagesParameter();
    }

    @Transactional
    public void updateTranslations(List<SystemModifiedTranslationDto> translations, Locale locale) {
        Session session = sessionFactory.getCurrentSession();
        for (SystemModifiedTranslationDto translation : translations) {
            if (translation.getSource() == null || translation.getScope() == null || translation.getKey() == null) {
                throw new IllegalArgumentException("A translation needs its source, scope and key");
            }
            SystemTranslation row = find(session, translation, locale);
            if (StringUtils.isEmpty(translation.getValue())) {
                if (row != null) {
                    session.delete(row);
                }
                continue;
            }
            if (row == null) {
                row = new SystemTranslation();
                row.setSource(translation.getSource());
                row.setScope(translation.getScope());
                row.setKey(translation.getKey());
                row.setLocale(locale.toString());
            }
            row.setValue(translation.getValue());
            session.saveOrUpdate(row);
        }
    }

    /** Drops the changed texts of the locale: those of the sources, or all when none is named. */
    @Transactional
    public void resetTranslations(List<String> sources, Locale locale) {
        String hql = "delete from SystemTranslation where locale = :locale" + (sources.isEmpty() ? "" : " and source in (:sources)");
        var query = sessionFactory.getCurrentSession().createQuery(hql).setParameter("locale", locale.toString());
        if (!sources.isEmpty()) {
            query.setParameterList("sources", sources);
        }
        query.executeUpdate();
    }

    /** Whether the locale holds a changed text for the key; used by the import to count what it changes. */
    @Transactional(readOnly = true)
    public boolean isModified(SystemModifiedTranslationDto translation, Locale locale) {
        return find(sessionFactory.getCurrentSession(), translation, locale) != null;
    }

    private static SystemTranslation find(Session session, SystemModifiedTranslationDto translation, Locale locale) {
        return session.createQuery("from SystemTranslation where source = :source and scope = :scope and key = :key"
                        + " and locale = :locale", SystemTranslation.class)
                .setParameter("source", translation.getSource()).setParameter("scope", translation.getScope())
                .setParameter("key", translation.getKey()).setParameter("locale", locale.toString())
                .uniqueResult();
    }
}
