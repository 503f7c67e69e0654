/*
 * Reads reports and report variables, manages report translations and removes report shares. Reads
 * use three routes: a new DBManagement per call, the injected DAOs, or an HQL query run inside a
 * session from TransactionWrapper. Adding a translation resolves the report, then checks required
 * fields and uniqueness before saving. Reading a translation goes through the translations cache,
 * whose fallback query returns the translated text or else the report's own name or description.
 * Every read turns entities into wrapper objects through the private from methods.
 */
package com.valdador.pwfl.report;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportVariableTable;
import com.talrarex.database.ReportsTable;
import com.valdador.plugin.framework.service.Provides;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.support.CustomService;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.translation.ConfigElementTranslationsCache;
import com.valdador.pwfl.translation.TranslatedConfigElementType;
import com.valdador.pwfl.translation.configElements.ReportTranslation;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.hibernate.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@Provides(ReportService.class)
public class ReportServiceImpl implements ReportService {

    @Autowired
    private ReportDao dao;

    @Autowired
    private ReportTranslationDao translationDao;

    @Autowired
    private ReportProtectionDao protectionDao;

    /**
     * Used only for the fallback translation query in getReportTranslationFromBase.
     */
    @Autowired
    private QueryExecutor queryExecutor;

    /**
     * Consulted first for translated report names and descriptions.
     */
    @Autowired
    private ConfigElementTranslationsCache configElementTranslationsCache;

    public List<ReportsTableWrapper> getReports(String username, String type) {
        DBManagement dbManagement = new DBManagement();
        List<ReportsTable> reports = dbManagement.GetAllReportsForUserWithType(username, type);
        return reports.stream().map(this::from).collect(Collectors.toList());
    }

    public List<ReportsTableWrapper> getAll() {
        // Runs in a session supplied by TransactionWrapper instead of @Transactional; the mapping
        // happens inside the callback, so entities are converted while that session is open.
        return TransactionWrapper.get().doInHibernateTransaction(session -> {
            log.trace("************************* getAll() ********************");
            final Query query = session.createQuery("select z from ReportsTable as z");
            log.debug("Query:" + query.getQueryString());

            // Hibernate returns a raw list here; its elements are taken as ReportsTable because
            // the HQL selects only that entity.
            List<ReportsTable> records = query.list();
            return records.stream().map(this::from).collect(Collectors.toList());
        });
    }

    @Transactional
    public List<ReportTranslationWrapper> getReportTranslationsForLocale(Locale locale) {
        return translationDao.findByLocale(locale, "translatedEntity")
                .stream()
                .map(ReportTranslation::to)
                .collect(Collectors.toList());
    }


    @Transactional
    public void deleteReportTranslationsForLocale(Locale locale) {
        // All translations of the locale are deleted one by one in a single transaction, so a
        // runtime exception part way rolls back the whole set.
        translationDao.findByLocale(locale)
                .forEach(translation -> translationDao.delete(translation));
    }

    /**
     * Worked example: with no translated report id and reportId 5 of an existing report, the
     * caller's wrapper gets id 5 and the new translation is linked to report 5; with translated
     * report id 7 and no report 7, report stays null, no entity is set and validateTranslation
     * rejects the translation as missing a required field.
     */
    @Transactional
    public Long addReportTranslation(Long reportId, ReportTranslationWrapper reportTranslation) {
        CustomService<ReportsTable, Long> reportService = ServiceFactory.getCustomService(ReportsTable.class, Long.class);
        ReportsTable report = null;
        // When the wrapper has no translated report id, the report is looked up by reportId and checked,
        // and its id is then written back into the wrapper. Otherwise the wrapper's id is used.
        if (reportTranslation.getTranslatedReportId() == null) {
            report = reportService.get(reportId);
            if (report == null) {
                throw new ServiceException(MessageHelper.getMessage("Raport_nie_istnieje", (reportId)));
            }
            reportTranslation.setTranslatedReportId(report.getId());
        } else {
            report = reportService.get(reportTranslation.getTranslatedReportId());
        }
        ReportTranslation reportTranslationToAdd = ReportTranslation.builder()
                .locale(reportTranslation.getLocale())
                .value(reportTranslation.getValue())
                .translatedFieldType(reportTranslation.getTranslatedFieldType())
                .build();
        if (report != null) {
            reportTranslationToAdd.setTranslatedEntity(report);
        }
        // Validation runs before save, so a translation without report or field type, or one that
        // already exists, is never stored.
        validateTranslation(reportTranslationToAdd);
        // save returns the generated identifier.
        return translationDao.save(reportTranslationToAdd);
    }


    @Transactional
    public void updateReportTranslation(Long id, String newValue) {
        // get yields null when no translation has this id, which is reported as a
        // ServiceException.
        ReportTranslation reportTranslation = translationDao.get(id);
        if (reportTranslation == null) {
            throw new ServiceException(MessageHelper.getMessage("Tlumaczenie_raportu_nie_istnieje", (id)));
        }
        reportTranslation.setValue(newValue);
        translationDao.update(reportTranslation);
    }

    @Transactional
    public void deleteReportTranslation(Long id) {
        ReportTranslation reportTranslation = translationDao.get(id);
        if (reportTranslation == null) {
            throw new ServiceException(MessageHelper.getMessage("Tlumaczenie_raportu_nie_istnieje", (id)));
        }
        translationDao.delete(reportTranslation);
    }

    @Transactional
    public String getReportTranslation(Long entityId, TranslatedFieldType fieldType) {
        // Uses the locale bound to the current thread by Spring's LocaleContextHolder.
        return getReportTranslation(entityId, fieldType, LocaleContextHolder.getLocale());
    }

    @Transactional
    public String getReportTranslation(Long entityId, TranslatedFieldType fieldType, Locale locale) {
        // The cache is keyed by locale, the REPORT element type, report id and field type; the
        // supplier reads the value from the database whenever the cache calls it.
        return configElementTranslationsCache.getTranslation(locale, TranslatedConfigElementType.REPORT, entityId, fieldType,
                () -> getReportTranslationFromBase(entityId, fieldType, locale));
    }

    @Override
    @Transactional
    public ReportsTableWrapper getReport(String id) {
        DBManagement dbManagement = new DBManagement();
        // An unknown id gives a null table row, which from turns into a null wrapper.
        ReportsTable reportsTable = dbManagement.getReport(id);
        return from(reportsTable);
    }

    @Transactional
    public boolean hasRightsToReport(String username, String raportId) {
        DBManagement dbManagement = new DBManagement();
        return dbManagement.hasRightsToReport(username, raportId);
    }

    @Transactional
    public void deleteReportSharesForShareResourceId(String resourceId, boolean isGroup) {
        // Loads the matching shares and deletes each through the DAO in one transaction; when none
        // match, nothing is deleted.
        protectionDao.getReportSharesForResource(resourceId, isGroup).forEach(protectionDao::delete);
    }

    @Transactional
    public List<ReportsTableWrapper> getReportsBasedOnView(Long viewId) {
        return dao.getReportsByViewId(viewId).stream().map(this::from).collect(Collectors.toList());
    }

    @Transactional
    public List<ReportVariableTableWrapper> getVariablesInReport(Long id) {
        DBManagement dbManagement = new DBManagement();
        // DBManagement takes the report id as a string, and a null result is treated as an empty
        // list.
        List<ReportVariableTable> variables = dbManagement.GetAllVariableInReport(String.valueOf(id));
        return Optional.ofNullable(variables).orElse(new ArrayList<>()).stream()
                .map(this::from)
                .collect(Collectors.toList());
    }

    /**
     * The subquery is correlated to the outer report p, and COALESCE picks its translated value
     * when one exists, else the report's own column. Example: field NAME, locale pl_PL and no "pl"
     * translation gives p.reportName; when both are null the method returns an empty string.
     */
    private String getReportTranslationFromBase(Long entityId, TranslatedFieldType fieldType, Locale locale) {
        String hqlQueryTranslation = "SELECT pt.value FROM ReportTranslation pt WHERE pt.translatedEntity = p " +
                "AND pt.locale=:locale AND pt.translatedFieldType=:fieldType";
        // Only the column name from getReportColumnNameForFieldType is concatenated, and it comes
        // from a fixed set; the id, locale and field type are bound as parameters.
        String hqlQuery = "SELECT COALESCE((" + hqlQueryTranslation + "), " + getReportColumnNameForFieldType(fieldType) +
                ") FROM ReportsTable p WHERE p.id=:entityId";
        Query query = queryExecutor.createQuery(hqlQuery);
        query.setParameter("entityId", entityId);
        // Only the language part of the locale is matched, so pl_PL and pl find the same
        // translation.
        query.setString("locale", locale.getLanguage());
        query.setString("fieldType", fieldType.toString());

        // The query selects by report id, so only its first row is read.
        return Optional.ofNullable((String) query.list().get(0)).orElse("");
    }

    private String getReportColumnNameForFieldType(TranslatedFieldType fieldType) {
        // Only NAME and DESCRIPTION map to a report column; any other field type is rejected with
        // a ServiceException.
        switch (fieldType) {
            case NAME:
                return "p.reportName";
            case DESCRIPTION:
                return "p.reportDescr";
            default:
                throw new ServiceException("Wrong translated field type - " + fieldType.name() + " for ReportsTable entity");
        }
    }

    private void validateTranslation(ReportTranslation reportTranslation) {
        if (reportTranslation.getTranslatedEntity() == null || reportTranslation.getTranslatedFieldType() == null) {
            throw new ServiceException(MessageHelper.getMessage("Jedno_z_wymaganych_pol_jest_puste"));
        }

        // A translation that already exists is rejected, and the message carries the report id.
        if (translationDao.translationExists(reportTranslation)) {
            throw new ServiceException(MessageHelper.getMessage("Tlumaczenie_dla_raportu_juz_istnieje", reportTranslation.getTranslatedEntity().getId()));
        }
    }

    /**
     * Null-safe, so lookups that find no report yield a null wrapper instead of failing.
     */
    private ReportsTableWrapper from(ReportsTable reportsTable) {
        if (reportsTable == null) {
            return null;
        }

        return ReportsTableWrapper.builder()
                .id(reportsTable.getId())
                .viewId(reportsTable.getViewId())
                .name(reportsTable.getReportName())
                .description(reportsTable.getReportDescr())
                .userName(reportsTable.getUserName())
                .reportType(reportsTable.getReportType())
                .reportDefinitionPath(reportsTable.getReportDefinitionPath())
                .build();
    }

    /**
     * Copies every variable column into the wrapper; unlike the report mapping it has no null
     * check, so callers pass only elements of loaded lists.
     */
    private ReportVariableTableWrapper from(ReportVariableTable reportVariableTable) {
        return ReportVariableTableWrapper.builder()
                .id(reportVariableTable.getId())
                .reportid(reportVariableTable.getReportid())
                .name(reportVariableTable.getName())
                .viewname(reportVariableTable.getViewname())
                .sortType(reportVariableTable.getSortType())
                .position(reportVariableTable.getPosition())
                .active(reportVariableTable.getActive())
                .grouped(reportVariableTable.getGrouped())
                .sum(reportVariableTable.getSum())
                .avg(reportVariableTable.getAvg())
                .min(reportVariableTable.getMin())
                .max(reportVariableTable.getMax())
                .count(reportVariableTable.getCount())
                .build();
    }
}
