/*
 * Declares the report operations: listing reports (all of them or filtered by hidden mode and
 * user), translation records kept per locale with create, update and delete, single-report lookup
 * with a rights check, share removal, and lookups by view or by report variables.
 */
package com.valdador.pwfl.report;

import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import java.util.List;
import java.util.Locale;

/**
 * Service for obtaining available reports
 */
public interface ReportService {

    List<ReportsTableWrapper> getAll();

    List<ReportsTableWrapper> getReports(String hiddenmode, String userid);

    List<ReportTranslationWrapper> getReportTranslationsForLocale(Locale locale);

    void deleteReportTranslationsForLocale(Locale locale);

    Long addReportTranslation(Long id, ReportTranslationWrapper translations);

    void updateReportTranslation(Long updateid, String translationvalue);

    void deleteReportTranslation(Long deleteid);

    String getReportTranslation(Long id, TranslatedFieldType type);

    /**
     * Same lookup as the two-argument form, but with the locale given explicitly.
     */
    String getReportTranslation(Long id, TranslatedFieldType type, Locale locale);

    /**
     * Report ids are passed as String here and in the rights and share methods, but as Long in the
     * view, variable and translation methods.
     */
    ReportsTableWrapper getReport(String id);

    boolean hasRightsToReport(String id, String rights);

    void deleteReportSharesForShareResourceId(String id, boolean dynamicdata);

    List<ReportsTableWrapper> getReportsBasedOnView(Long id);

    List<ReportVariableTableWrapper> getVariablesInReport(Long id);
}
