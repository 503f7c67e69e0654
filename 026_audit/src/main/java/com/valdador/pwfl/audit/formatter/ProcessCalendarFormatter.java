/*
 * Turns the raw parameters of a process calendar into an ordered map of audit labels to display
 * strings. format reads each known input key, skips values that are null or blank, and adds
 * entries in a fixed order under AuditParamsNames labels. Plain values go through the inherited
 * formatTextValueChange. Flags go through translateBooleanValue with the current locale. The
 * process create type goes through getProcessCreateTypeTranslation, which turns an enum name into
 * a message via getProcessCreateTypeTranslationKey. Any exception inside format is logged and
 * produces an empty map instead of a partly filled one.
 */
package com.valdador.pwfl.audit.formatter;

import static com.valdador.pwfl.audit.util.AuditParamsNames.*;

import com.valdador.pwfl.calendar.process.ProcessCreateType;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;

@Slf4j
public class ProcessCalendarFormatter extends Formatter {
    /**
     * These are keys read from the incoming paramsHashMap; the labels written to the result come
     * from AuditParamsNames, so an input key and its output label can differ.
     */
    private final String idKey = "id";
    private final String nameKey = "name";
    private final String colorKey = "color";
    private final String processDefIdKey = "processDefId";
    private final String variableIdStartDateTimeKey = "variableIdStartDateTime";
    private final String variableIdEndDateTimeKey = "variableIdEndDateTime";
    private final String durationMinutesKey = "durationMinutes";
    private final String allDayKey = "allDay";
    private final String nameTemplateKey = "nameTemplate";
    private final String nameTemplateMonthKey = "nameTemplateMonth";
    private final String nameTemplateWeekKey = "nameTemplateWeek";
    private final String nameTemplateDayKey = "nameTemplateDay";
    private final String descriptionTemplateKey = "descriptionTemplate";
    private final String allowWorkdaysKey = "allowWorkdays";
    private final String allowSaturdaysKey = "allowSaturdays";
    private final String allowHolidaysKey = "allowHolidays";
    private final String processCreateTypeKey = "processCreateType";
    private final String criteriaKey = "criteria";

    /**
     * The LinkedHashMap's insertion order sets the order in which entries appear. A blank or
     * missing parameter leaves no entry at all rather than an empty one.
     */
    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> paramsHashMap) {
        try {
            String id = paramsHashMap.get(idKey);
            String name = paramsHashMap.get(nameKey);
            String color = paramsHashMap.get(colorKey);
            String processDefId = paramsHashMap.get(processDefIdKey);
            String variableIdStartDateTime = paramsHashMap.get(variableIdStartDateTimeKey);
            String variableIdEndDateTime = paramsHashMap.get(variableIdEndDateTimeKey);
            String durationMinutes = paramsHashMap.get(durationMinutesKey);
            String allDay = paramsHashMap.get(allDayKey);
            String nameTemplate = paramsHashMap.get(nameTemplateKey);
            String nameTemplateMonth = paramsHashMap.get(nameTemplateMonthKey);
            String nameTemplateWeek = paramsHashMap.get(nameTemplateWeekKey);
            String nameTemplateDay = paramsHashMap.get(nameTemplateDayKey);
            String descriptionTemplate = paramsHashMap.get(descriptionTemplateKey);
            String allowWorkdays = paramsHashMap.get(allowWorkdaysKey);
            String allowSaturdays = paramsHashMap.get(allowSaturdaysKey);
            String allowHolidays = paramsHashMap.get(allowHolidaysKey);
            String processCreateType = paramsHashMap.get(processCreateTypeKey);
            String criteria = paramsHashMap.get(criteriaKey);
            LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();

            if (StringUtils.isNotBlank(id))
                formattedMap.put(CALENDAR_ID.name(), formatTextValueChange(id));
            if (StringUtils.isNotBlank(name))
                formattedMap.put(CALENDAR_NAME.name(), formatTextValueChange(name));
            if (StringUtils.isNotBlank(color))
                formattedMap.put(CALENDAR_COLOR.name(), formatTextValueChange(color));
            // The value under the processDefId input key is recorded under the CALENDAR_VIEW_ID
            // label.
            if (StringUtils.isNotBlank(processDefId))
                formattedMap.put(CALENDAR_VIEW_ID.name(), formatTextValueChange(processDefId));
            if (StringUtils.isNotBlank(variableIdStartDateTime))
                formattedMap.put(CALENDAR_VARIABLE_ID_START_DATE_TIME.name(), formatTextValueChange(variableIdStartDateTime));
            if (StringUtils.isNotBlank(variableIdEndDateTime))
                formattedMap.put(CALENDAR_VARIABLE_ID_END_DATE_TIME.name(), formatTextValueChange(variableIdEndDateTime));
            if (StringUtils.isNotBlank(durationMinutes))
                formattedMap.put(CALENDAR_DURATION_MINUTES.name(), formatTextValueChange(durationMinutes));
            if (StringUtils.isNotBlank(allDay)) {
                // The locale is taken from LocaleContextHolder at each use, so it is the one bound
                // to the current thread when format runs.
                formattedMap.put(CALENDAR_ALL_DAY.name(), translateBooleanValue(allDay, LocaleContextHolder.getLocale()));
            }
            if (StringUtils.isNotBlank(nameTemplate))
                formattedMap.put(CALENDAR_NAME_TEMPLATE.name(), formatTextValueChange(nameTemplate));
            if (StringUtils.isNotBlank(nameTemplateMonth))
                formattedMap.put(CALENDAR_NAME_TEMPLATE_MONTH.name(), formatTextValueChange(nameTemplateMonth));
            if (StringUtils.isNotBlank(nameTemplateWeek))
                formattedMap.put(CALENDAR_NAME_TEMPLATE_WEEK.name(), formatTextValueChange(nameTemplateWeek));
            if (StringUtils.isNotBlank(nameTemplateDay))
                formattedMap.put(CALENDAR_NAME_TEMPLATE_DAY.name(), formatTextValueChange(nameTemplateDay));
            if (StringUtils.isNotBlank(descriptionTemplate))
                formattedMap.put(CALENDAR_DESCRIPTION_TEMPLATE.name(), formatTextValueChange(descriptionTemplate));
            if (StringUtils.isNotBlank(allowWorkdays)) {
                formattedMap.put(CALENDAR_ALLOW_WORKDAYS.name(), translateBooleanValue(allowWorkdays, LocaleContextHolder.getLocale()));
            }
            if (StringUtils.isNotBlank(allowSaturdays)) {
                formattedMap.put(CALENDAR_ALLOW_SATURDAYS.name(), translateBooleanValue(allowSaturdays, LocaleContextHolder.getLocale()));
            }
            if (StringUtils.isNotBlank(allowHolidays)) {
                formattedMap.put(CALENDAR_ALLOW_HOLIDAYS.name(), translateBooleanValue(allowHolidays, LocaleContextHolder.getLocale()));
            }
            if (StringUtils.isNotBlank(processCreateType)) {
                // The inherited overload receives getProcessCreateTypeTranslation so that an enum
                // name such as FORM can be shown as its translated message instead of the raw
                // constant.
                formattedMap.put(CALENDAR_PROCESS_CREATE_TYPE.name(), formatTextValueChange(processCreateType, this::getProcessCreateTypeTranslation));
            }
            if (StringUtils.isNotBlank(criteria)) {
                formattedMap.put(CALENDAR_CRITERIA.name(), formatTextValueChange(criteria));
            }
            return formattedMap;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new LinkedHashMap<>();
        }
    }

    /**
     * ProcessCreateType.valueOf throws for null or for a name that is not a constant, and
     * MessageHelper may throw too; in every such case the raw input is returned. For example,
     * "FORM" resolves through the key "Formularz", while "XYZ" comes back as "XYZ".
     */
    private String getProcessCreateTypeTranslation(final String processCreateType) {
        try {
            ProcessCreateType option = ProcessCreateType.valueOf(processCreateType);
            String key = getProcessCreateTypeTranslationKey(option);
            return MessageHelper.getMessage(key);
        } catch (Exception e) {
            return processCreateType;
        }
    }

    /**
     * Maps each of the three listed constants to its message key. The default branch throws
     * IncompatibleClassChangeError, which is an Error and not an Exception, so neither catch block
     * in this class intercepts it.
     */
    private String getProcessCreateTypeTranslationKey(final ProcessCreateType option) {
        switch (option) {
            case DISABLED:
                return "Nie_pozwalaj";
            case FORM:
                return "Formularz";
            case CALENDAR:
                return "W_kalendarzu";
            default:
                throw new IncompatibleClassChangeError();
        }
    }
}
