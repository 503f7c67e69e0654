/*
 * Turns the parameters of a process reservation into ordered audit entries, leaving out blank
 * values. Text values go through formatTextValueChange, and the all-day flag goes through
 * translateBooleanValue. An error message, when present, is copied as it is. Failures are logged
 * and yield an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import static com.valdador.pwfl.audit.util.AuditParamsNames.*;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;

@Slf4j
public class ProcessReservationFormatter extends Formatter {
    private final String idKey = "id";
    private final String processIdKey = "processId";
    private final String calendarResourceIdKey = "calendarResourceId";
    private final String allDayKey = "allDay";
    private final String startDateTimeUtcKey = "startDateTimeUtc";
    private final String endDateTimeUtcKey = "endDateTimeUtc";
    private final String nameTemplateKey = "nameTemplate";
    /**
     * Unlike the other input keys, this one is upper case and is read exactly as written.
     */
    private final String errorMessageKey = "ERROR_MESSAGE";

    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> paramsHashMap) {
        try {
            // The locale is resolved once and reused for every translated value in this call.
            final Locale locale = LocaleContextHolder.getLocale();
            String id = paramsHashMap.get(idKey);
            String processId = paramsHashMap.get(processIdKey);
            String calendarResourceId = paramsHashMap.get(calendarResourceIdKey);
            String allDay = paramsHashMap.get(allDayKey);
            String startDateTimeUtc = paramsHashMap.get(startDateTimeUtcKey);
            String endDateTimeUtc = paramsHashMap.get(endDateTimeUtcKey);
            String nameTemplate = paramsHashMap.get(nameTemplateKey);
            String errorMessage = paramsHashMap.get(errorMessageKey);

            LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();



            if (StringUtils.isNotBlank(id))
                formattedMap.put(PROCESS_RESERVATION_ID.name(), formatTextValueChange(id));
            if (StringUtils.isNotBlank(processId))
                formattedMap.put(PROCESS_RESERVATION_PROCESS_ID.name(), formatTextValueChange(processId));
            if (StringUtils.isNotBlank(calendarResourceId))
                formattedMap.put(PROCESS_RESERVATION_CALENDAR_RESOURCE_ID.name(), formatTextValueChange(calendarResourceId));
            if (StringUtils.isNotBlank(allDay)) {
                formattedMap.put(PROCESS_RESERVATION_ALL_DAY.name(), translateBooleanValue(allDay, locale));
            }
            // Start and end times are passed on as the text they arrive in; nothing here parses or
            // converts them.
            if (StringUtils.isNotBlank(startDateTimeUtc))
                formattedMap.put(PROCESS_RESERVATION_START_DATE_TIME_UTC.name(), formatTextValueChange(startDateTimeUtc));
            if (StringUtils.isNotBlank(endDateTimeUtc))
                formattedMap.put(PROCESS_RESERVATION_END_DATE_TIME_UTC.name(), formatTextValueChange(endDateTimeUtc));
            if (StringUtils.isNotBlank(nameTemplate))
                formattedMap.put(PROCESS_RESERVATION_NAME_TEMPLATE.name(), formatTextValueChange(nameTemplate));
            // The error text is stored verbatim, without formatTextValueChange, and placed last,
            // after all reservation fields.
            if (StringUtils.isNotBlank(errorMessage)) {
                formattedMap.put(ERROR_MESSAGE.toString(), errorMessage);
            }
            return formattedMap;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new LinkedHashMap<>();
        }
    }
}
