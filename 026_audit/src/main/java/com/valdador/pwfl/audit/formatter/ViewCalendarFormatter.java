/*
 * Builds the ordered display parameters for a calendar view audit entry from its raw string map.
 * Each of the thirteen known keys is read, and only non-blank values are added, so the result
 * holds only the fields that were recorded. Result keys come from AuditParamsNames constant names.
 * Text fields pass through the inherited formatTextValueChange, while allDay goes through
 * translateBooleanValue with the current locale. Any exception is logged and an empty map is
 * returned instead.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;

@Slf4j
public class ViewCalendarFormatter extends Formatter {

	/**
	 * These strings must match the keys of the incoming map exactly; a misspelt key silently drops
	 * that field, because get returns null and the blank check below then skips it.
	 */
	private final String idKey = "id";
	private final String nameKey = "name";
	private final String colorKey = "color";
	private final String viewIdKey = "viewId";
	private final String variableIdStartDateTimeKey = "variableIdStartDateTime";
	private final String variableIdEndDateTimeKey = "variableIdEndDateTime";
	private final String durationMinutesKey = "durationMinutes";
	private final String allDayKey = "allDay";
	private final String nameTemplateKey = "nameTemplate";
	private final String nameTemplateMonthKey = "nameTemplateMonth";
	private final String nameTemplateWeekKey = "nameTemplateWeek";
	private final String nameTemplateDayKey = "nameTemplateDay";
	private final String descriptionTemplateKey = "descriptionTemplate";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> auditValues) {
		try {
			String id = auditValues.get(idKey);
			String name = auditValues.get(nameKey);
			String color = auditValues.get(colorKey);
			String viewId = auditValues.get(viewIdKey);
			String variableIdStartDateTime = auditValues.get(variableIdStartDateTimeKey);
			String variableIdEndDateTime = auditValues.get(variableIdEndDateTimeKey);
			String durationMinutes = auditValues.get(durationMinutesKey);
			String allDay = auditValues.get(allDayKey);
			String nameTemplate = auditValues.get(nameTemplateKey);
			String nameTemplateMonth = auditValues.get(nameTemplateMonthKey);
			String nameTemplateWeek = auditValues.get(nameTemplateWeekKey);
			String nameTemplateDay = auditValues.get(nameTemplateDayKey);
			String descriptionTemplate = auditValues.get(descriptionTemplateKey);

			// The order of the checks below is the display order, and a field absent from the
			// input leaves no entry at all rather than an empty one.
			LinkedHashMap<String, String> formatedAuditParams = new LinkedHashMap<>();

			// isNotBlank rejects null, "" and whitespace-only text, so an id of "  " adds nothing.
			if (StringUtils.isNotBlank(id))
				formatedAuditParams.put(AuditParamsNames.CALENDAR_ID.name(), formatTextValueChange(id));
			if (StringUtils.isNotBlank(name))
				formatedAuditParams.put(AuditParamsNames.CALENDAR_NAME.name(), formatTextValueChange(name));
			if (StringUtils.isNotBlank(color))
				formatedAuditParams.put(AuditParamsNames.CALENDAR_COLOR.name(), formatTextValueChange(color));
			if (StringUtils.isNotBlank(viewId))
				formatedAuditParams.put(AuditParamsNames.CALENDAR_VIEW_ID.name(), formatTextValueChange(viewId));
			if (StringUtils.isNotBlank(variableIdStartDateTime))
				formatedAuditParams.put(AuditParamsNames.CALENDAR_VARIABLE_ID_START_DATE_TIME.name(),
						formatTextValueChange(variableIdStartDateTime));
			if (StringUtils.isNotBlank(variableIdEndDateTime))
				formatedAuditParams.put(AuditParamsNames.CALENDAR_VARIABLE_ID_END_DATE_TIME.name(),
						formatTextValueChange(variableIdEndDateTime));
			if (StringUtils.isNotBlank(durationMinutes))
				formatedAuditParams.put(AuditParamsNames.CALENDAR_DURATION_MINUTES.name(),
						formatTextValueChange(durationMinutes));
			// LocaleContextHolder supplies the locale bound to the current thread, or the system
			// default when none is bound, so the translated boolean follows the caller's locale.
			if (StringUtils.isNotBlank(allDay)) {
				formatedAuditParams.put(AuditParamsNames.CALENDAR_ALL_DAY.name(), translateBooleanValue(allDay, LocaleContextHolder.getLocale()));
			}
			if (StringUtils.isNotBlank(nameTemplate)) {
				formatedAuditParams.put(AuditParamsNames.CALENDAR_NAME_TEMPLATE.name(),
						formatTextValueChange(nameTemplate));
			}
			if (StringUtils.isNotBlank(nameTemplateMonth)) {
				formatedAuditParams.put(AuditParamsNames.CALENDAR_NAME_TEMPLATE_MONTH.name(),
						formatTextValueChange(nameTemplateMonth));
			}
			if (StringUtils.isNotBlank(nameTemplateWeek)) {
				formatedAuditParams.put(AuditParamsNames.CALENDAR_NAME_TEMPLATE_WEEK.name(),
						formatTextValueChange(nameTemplateWeek));
			}
			if (StringUtils.isNotBlank(nameTemplateDay)) {
				formatedAuditParams.put(AuditParamsNames.CALENDAR_NAME_TEMPLATE_DAY.name(),
						formatTextValueChange(nameTemplateDay));
			}
			if (StringUtils.isNotBlank(descriptionTemplate)) {
				formatedAuditParams.put(AuditParamsNames.CALENDAR_DESCRIPTION_TEMPLATE.name(),
						formatTextValueChange(descriptionTemplate));
			}

			return formatedAuditParams;
		} catch (Exception e) {
			// Logging with the exception keeps the stack trace while the audit view still gets a
			// usable, empty result.
			log.error(e.getMessage(), e);
			return new LinkedHashMap<>();
		}
	}

}
