package com.valdador.pwfl.report;

import com.valdador.pwfl.support.EditableDao;
import com.valdador.pwfl.translation.configElements.ReportTranslation;

import java.util.List;
import java.util.Locale;

public interface ReportTranslationDao extends EditableDao<ReportTranslation, Long> {

    /** The translations in the locale's language, with the associations named. */
    List<ReportTranslation> findByLocale(Locale locale, String... joins);

    /** Whether the report has a translation of the field in the locale already. */
    boolean translationExists(ReportTranslation reportTranslation);
}
