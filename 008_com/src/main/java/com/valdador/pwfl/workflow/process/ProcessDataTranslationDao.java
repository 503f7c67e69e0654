/*
 * Data access for translations. It adds lookup by locale with optional join names and a check of
 * whether a given translation exists.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.EditableDao;

import java.util.List;
import java.util.Locale;

public interface ProcessDataTranslationDao extends EditableDao<ProcessDataTranslation, Long> {
    List<ProcessDataTranslation> findByLocale(Locale locale, String... joins);

    boolean translationExists(ProcessDataTranslation processDataTranslation);
}
