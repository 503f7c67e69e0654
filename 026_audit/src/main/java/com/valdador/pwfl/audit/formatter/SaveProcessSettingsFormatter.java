/*
 * Formats the audit record for saving a process's settings. The process name is resolved through
 * the inherited getProcessName, using an I18Nxpdl built for the current locale. Every display flag
 * is always written through translateBooleanValue, even when its parameter is absent. Icon, icon
 * colour and abbreviation are written only when present. Any exception is logged and produces an
 * empty map.
 */
package com.valdador.pwfl.audit.formatter;

import static com.valdador.pwfl.audit.util.AuditParamsNames.*;

import com.talrarex.i18n.I18Nxpdl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;

public class SaveProcessSettingsFormatter extends Formatter {

    /**
     * This log4j logger is public and static, unlike the Lombok loggers of the other formatters.
     */
    public static Logger log = Logger.getLogger(SaveProcessSettingsFormatter.class);

    /**
     * The process definition id arrives under "procTypeId".
     */
    private final String processDefIdKey = "procTypeId";
    private final String acceptTaskWithPasswordKey = "acceptTaskWithPassword";
    private final String showDocumentsPanelKey = "showDocumentsPanel";
    private final String showDocumentsInHistoryKey = "showDocumentsInHistory";
    private final String showInfoPanelKey = "showInfoPanel";
    private final String showDescriptionPanelKey = "showDescriptionPanel";
    private final String showHistoryPanelKey = "showHistoryPanel";
    private final String showMapPanelKey = "showMapPanel";
    private final String futureTasksKey = "futureTasks";
    private final String notifsKey = "notifs";
    private final String allowMobileKey = "allowMobile";
    private final String iconKey = "icon";
    private final String iconColorKey = "iconColor";
    private final String processAbbreviationKey = "processAbbreviation";
    private final String processDashboardKey = "processDashboard";

    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> paramsHashMap) {
        try {
            String processDefId = paramsHashMap.get(processDefIdKey);
            String acceptTaskWithPassword = paramsHashMap.get(acceptTaskWithPasswordKey);
            String showDocumentsPanel = paramsHashMap.get(showDocumentsPanelKey);
            String showDocumentsInHistory = paramsHashMap.get(showDocumentsInHistoryKey);// pokaż dokumenty w szczegółach instancji
            String showInfoPanel = paramsHashMap.get(showInfoPanelKey);// pokaż panel informacyjny
            String showDescriptionPanel = paramsHashMap.get(showDescriptionPanelKey);// pokaż panel opisowy
            String showHistoryPanel = paramsHashMap.get(showHistoryPanelKey);// pokaż historię zadań instancji
            String showMapPanel = paramsHashMap.get(showMapPanelKey);
            String futureTasks = paramsHashMap.get(futureTasksKey);// pokaż zadania, które będą dostępne w przyszłości
            String notifs = paramsHashMap.get(notifsKey);// pokaż w powiadomieniach
            String allowMobile = paramsHashMap.get(allowMobileKey);// dostępny dla aplikacji mobilnych
            String icon = paramsHashMap.get(iconKey);
            String iconColor = paramsHashMap.get(iconColorKey);
            String processAbbreviation = paramsHashMap.get(processAbbreviationKey);
            String processDashboard = paramsHashMap.get(processDashboardKey);// pokaż do dashboardu

            final Locale locale = LocaleContextHolder.getLocale();
            // A new I18Nxpdl is created on each call for the request locale, and it is only handed
            // to getProcessName.
            final I18Nxpdl xpdl = new I18Nxpdl(locale);

            LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();

            // The process name always comes first in the result, followed by the flags in the
            // order written here.
            formattedMap.put(PROCESS_NAME.toString(), getProcessName(processDefId, xpdl));
            // The flag entries have no presence check, so a missing parameter passes null to
            // translateBooleanValue, and the entry's value is whatever that method returns for
            // null.
            formattedMap.put(ACCEPT_TASK_WITH_PASSWORD.toString(), translateBooleanValue(acceptTaskWithPassword, locale));
            formattedMap.put(SHOW_DOCUMENTS_PANEL.toString(), translateBooleanValue(showDocumentsPanel, locale));
            formattedMap.put(SHOW_DOCUMENTS_IN_HISTORY.toString(), translateBooleanValue(showDocumentsInHistory, locale));
            formattedMap.put(SHOW_INFO_PANEL.toString(), translateBooleanValue(showInfoPanel, locale));
            formattedMap.put(SHOW_DESCRIPTION_PANEL.toString(), translateBooleanValue(showDescriptionPanel, locale));
            formattedMap.put(SHOW_HISTORY_PANEL.toString(), translateBooleanValue(showHistoryPanel, locale));
            formattedMap.put(SHOW_MAP_PANEL.toString(), translateBooleanValue(showMapPanel, locale));
            formattedMap.put(FUTURE_TASKS.toString(), translateBooleanValue(futureTasks, locale));
            formattedMap.put(NOTIFS.toString(), translateBooleanValue(notifs, locale));
            formattedMap.put(ALLOW_MOBILE.toString(), translateBooleanValue(allowMobile, locale));
            formattedMap.put(PROCESS_DASHBOARD.toString(), translateBooleanValue(processDashboard, locale));
            // These three use a null check rather than a blank check, so an empty string is still
            // recorded, whereas the calendar formatters would drop it.
            if (Objects.nonNull(icon)) {
                formattedMap.put(ICON.toString(), formatTextValueChange(icon));
            }
            if (Objects.nonNull(iconColor)) {
                formattedMap.put(ICON_COLOR.toString(), formatTextValueChange(iconColor));
            }
            if (Objects.nonNull(processAbbreviation)) {
                formattedMap.put(PROCESS_ABBREVIATION.toString(), formatTextValueChange(processAbbreviation));
            }

            return formattedMap;
        } catch (Exception e) {
            // Any failure, including one in getProcessName, discards all entries and returns an
            // empty map.
            log.error(e.getMessage(), e);
            return new LinkedHashMap<>();
        }
    }
}
