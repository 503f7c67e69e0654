/*
 * Hibernate queries over report translations. One fetches the translations of a language together
 * with chosen associations; the other checks whether a translation of the same field, locale and
 * entity is already stored.
 */
package com.valdador.pwfl.report;

import com.valdador.pwfl.support.HibernateEditableDao;
import com.valdador.pwfl.translation.configElements.ReportTranslation;

import java.util.List;
import java.util.Locale;

import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ReportTranslationDaoImpl extends HibernateEditableDao<ReportTranslation, Long> implements ReportTranslationDao {

    @Override
    public List<ReportTranslation> findByLocale(Locale locale, String... joins) {
        DetachedCriteria criteria = DetachedCriteria.forClass(ReportTranslation.class)
                .add(Restrictions.eq("locale", locale.getLanguage()));
        for (String join : joins) {
            // Each named association is fetched by join in the same select rather than lazily
            // later.
            criteria.setFetchMode(join, FetchMode.JOIN);
        }
        return findByCriteria(criteria);
    }

    @Override
    public boolean translationExists(ReportTranslation reportTranslation) {
        // Counts the matches instead of loading them. The translation's own id is not in the
        // filter, so a stored translation also finds itself.
        return countByCriteria(DetachedCriteria.forClass(ReportTranslation.class)
                .add(Restrictions.eq("locale", reportTranslation.getLocale()))
                .add(Restrictions.eq("translatedFieldType", reportTranslation.getTranslatedFieldType()))
                .add(Restrictions.eq(ReportTranslation.JOIN_TRANSLATED_ENTITY, reportTranslation.getTranslatedEntity()))) > 0;
    }
}
