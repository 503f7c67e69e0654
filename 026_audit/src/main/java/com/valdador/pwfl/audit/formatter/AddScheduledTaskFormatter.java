/*
 * Turns the raw parameter map of a scheduled-task creation into an ordered audit map keyed by
 * AuditParamsNames. The format method copies the identity fields first, then picks one of three
 * schedule layouts: by plan mode, by the run-once flag, or a default periodic layout. Optional
 * fields, translated flags and notifications follow. buildPeriod turns the period value and unit
 * into readable text. Any exception during formatting is logged, and an empty map is returned
 * instead of a partial one.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.administration.scheduledtask.info.PlanMode;
import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;

public class AddScheduledTaskFormatter extends Formatter {
	
	public static Logger log = Logger.getLogger(AddScheduledTaskFormatter.class);
	
	// Map keys
	private final String classnameKey = "classname";
	private final String methodKey = "method";
	private final String nameKey = "name";
	private final String descriptionKey = "description";
	private final String categoryKey = "categoryName";
	private final String planModeKey = "planMode";
	private final String firstRunKey = "firstRun";
	private final String periodValueKey = "periodValue";
	private final String periodUnitKey = "periodUnit";
	private final String activeKey = "active";
	/**
	 * The key is all lower case, and lookups match it exactly, so the producing side must use the
	 * same spelling.
	 */
	private final String saveHistoryKey = "savehistory";
	private final String runOnceKey = "runOnce";
	private final String startingHourKey = "startingHour";
	private final String endingHourKey = "endingHour";
	private final String daysFromMonthEndKey = "daysFromMonthEnd";
	private final String targetHourKey = "targetHour";
	private final String targetMinuteKey = "targetMinute";
	private final String cronExpressionKey = "cronExpression";
	private final String maxWorkingMinutesKey = "maxWorkingMinutes";
	private final String userIdNotificationsKey = "userIdNotifications";
	private final String userNameNotificationsKey = "userNameNotifications";
	private final String emailNotificationsKey = "emailNotifications";
	private final String parametersKey = "parameters";
	
	/**
	 * Maps the data provided by a method into a Map
	 * that is already structured for future saving in the database
	 * 
	 * @param map Map with the provided data
	 * @return the same, but structured Map
	 */
	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		try {
			// This locale is read once and used for both boolean translations further down;
			// buildPeriod reads its own locale.
			Locale locale = LocaleContextHolder.getLocale();
			
			// The period fields are read up front because three separate branches may turn them
			// into a period.
			String periodValue = map.get(periodValueKey);
			String periodUnit = map.get(periodUnitKey);
			
			// A LinkedHashMap keeps insertion order, so the order of the put calls below is the
			// order of the audit entries.
			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
			
			formattedMap.put(AuditParamsNames.CLASSNAME.toString(), map.get(classnameKey));
			formattedMap.put(AuditParamsNames.METHOD.toString(), map.get(methodKey));
			formattedMap.put(AuditParamsNames.SCHEDULED_TASK_NAME.toString(), map.get(nameKey));
			formattedMap.put(AuditParamsNames.SCHEDULED_TASK_DESCR.toString(), map.get(descriptionKey));
			formattedMap.put(AuditParamsNames.CATEGORY.toString(), map.get(categoryKey));
			
			// When both planMode and runOnce are present, planMode wins and runOnce is never read.
			if (map.containsKey(planModeKey)) {
				String planModeName = map.get(planModeKey);
				// valueOf throws for a null or unknown name, which sends control to the catch
				// block, and the whole result becomes an empty map.
				PlanMode planMode = PlanMode.valueOf(planModeName);
				
				formattedMap.put(AuditParamsNames.SCHEDULED_TASK_PLAN_MODE.toString(),
						translatePlanMode(planModeName));
				
				// There is no default case, so a constant not listed here adds no schedule fields
				// beyond the translated plan mode.
				switch (planMode) {
	            	case RUN_ONCE:
	            		formattedMap.put(AuditParamsNames.FIRST_RUN.toString(),
		            			map.get(firstRunKey));
	            		break;
	            	case PERIODIC:
	            		formattedMap.put(AuditParamsNames.FIRST_RUN.toString(),
		            			map.get(firstRunKey));
		            		
	            		formattedMap.put(AuditParamsNames.PERIOD.toString(), buildPeriod(periodValue, periodUnit));
	            		
	            	    formattedMap.put(AuditParamsNames.SCHEDULED_TASK_STARTING_HOUR.toString(), map.get(startingHourKey));
	            	    formattedMap.put(AuditParamsNames.SCHEDULED_TASK_ENDING_HOUR.toString(), map.get(endingHourKey));
	                    break;
	            	case AT_THE_END_OF_MONTH:
	            		formattedMap.put(AuditParamsNames.SCHEDULED_TASK_DAYS_FROM_MONTH_END.toString(),
		            			map.get(daysFromMonthEndKey));
	            		
	            		formattedMap.put(AuditParamsNames.SCHEDULED_TASK_TARGET_HOUR.toString(), map.get(targetHourKey));
	            		formattedMap.put(AuditParamsNames.SCHEDULED_TASK_TARGET_MINUTE.toString(), map.get(targetMinuteKey));
	                    break;
	            	// CRON is the last case, so it needs no break; it writes only the cron
	            	// expression.
	            	case CRON:
	            		formattedMap.put(AuditParamsNames.SCHEDULED_TASK_CRON_EXPRESSION.toString(), map.get(cronExpressionKey));
	            }
			} else if (map.containsKey(runOnceKey)) {
				// Only the run-once flag is used in this branch; it is recorded as given, and the
				// first run is always added.
				String runOnce = map.get(runOnceKey);
				
				formattedMap.put(AuditParamsNames.SCHEDULED_TASK_RUN_ONCE.toString(), runOnce);
				formattedMap.put(AuditParamsNames.FIRST_RUN.toString(), map.get(firstRunKey));
				
				// The comparison ignores case, so "TRUE" or "true" skips the period, while
				// "false", any other text or null adds one.
				if (!Strings.CI.equals(runOnce, "true")) {
					formattedMap.put(AuditParamsNames.PERIOD.toString(), buildPeriod(periodValue, periodUnit));
        		}
				
				// The hour window is written only when both keys exist; a lone starting hour is
				// dropped.
				if (map.containsKey(startingHourKey) && map.containsKey(endingHourKey)) {
	        	    formattedMap.put(AuditParamsNames.SCHEDULED_TASK_STARTING_HOUR.toString(), map.get(startingHourKey));
	        	    formattedMap.put(AuditParamsNames.SCHEDULED_TASK_ENDING_HOUR.toString(), map.get(endingHourKey));
				}
			} else {
				// With neither planMode nor runOnce, the task is recorded as periodic with only
				// the first run and the period, and no hour window.
				formattedMap.put(AuditParamsNames.FIRST_RUN.toString(), map.get(firstRunKey));
				formattedMap.put(AuditParamsNames.PERIOD.toString(), buildPeriod(periodValue, periodUnit));
			}
			
			// Key presence decides this, so a key mapped to null still produces an entry with a
			// null value.
			if (map.containsKey(maxWorkingMinutesKey)) {
				formattedMap.put(AuditParamsNames.SCHEDULED_TASK_MAX_WORKING_MINUTES.toString(),
						map.get(maxWorkingMinutesKey));
        	}
			
			// The active and save-history flags are written whether or not their keys are present.
			formattedMap.put(AuditParamsNames.ACTIVE.toString(),
					translateBooleanValue(map.get(activeKey), locale));
			formattedMap.put(AuditParamsNames.SCHEDULED_TASK_SAVE_HISTORY.toString(), 
					translateBooleanValue(map.get(saveHistoryKey), locale));
			
			// A user id list takes precedence: when both notification keys exist, only the ids are
			// written.
			if (map.containsKey(userIdNotificationsKey)) {
				formattedMap.put(AuditParamsNames.SCHEDULED_TASK_USER_ID_NOTIFICATIONS.toString(),
						map.get(userIdNotificationsKey));
        	} else if (map.containsKey(userNameNotificationsKey)) {
        		formattedMap.put(AuditParamsNames.SCHEDULED_TASK_USER_NAME_NOTIFICATIONS.toString(),
        				map.get(userNameNotificationsKey));
        	}
			
			if (map.containsKey(emailNotificationsKey)) {
				formattedMap.put(AuditParamsNames.SCHEDULED_TASK_EMAIL_NOTIFICATIONS.toString(),
						map.get(emailNotificationsKey));
        	}
			
			if (map.containsKey(parametersKey)) {
				formattedMap.put(AuditParamsNames.SCHEDULED_TASK_PARAMETERS.toString(), 
						map.get(parametersKey));
        	}
			
			return formattedMap;
		} catch (Exception e) {
			// Any failure ends here, including an invalid plan mode, and callers get an empty map,
			// not a half-built one.
			log.error(e.getMessage(), e);
			return new LinkedHashMap<>();
		}
	}
	
	/**
	 * Builds a period with units.
	 * 
	 * @param periodValue Period value
	 * @param periodUnit Period unit
	 * @return Readable period
	 */
	private String buildPeriod(String periodValue, String periodUnit) {
		String translatedPeriodUnit = "";
		Locale locale = LocaleContextHolder.getLocale();
		
		// Units match exactly and are case sensitive; a null unit matches nothing and falls
		// through to the final else.
		if (StringUtils.equals(periodUnit, "minute")) {
			translatedPeriodUnit = MessageHelper.getOptionalMessage("minuty", locale);
		} else if (StringUtils.equals(periodUnit, "hour")) {
			translatedPeriodUnit = MessageHelper.getOptionalMessage("godziny", locale);
		} else if (StringUtils.equals(periodUnit, "day")) {
			translatedPeriodUnit = MessageHelper.getOptionalMessage("dni", locale);
		} else if(StringUtils.equals(periodUnit, "month")) {
			translatedPeriodUnit = MessageHelper.getOptionalMessage("Miesiace_30_dni", locale);
		} else if (StringUtils.equals(periodUnit, "year")) {
			translatedPeriodUnit = MessageHelper.getOptionalMessage("lata", locale);
		} else {
			// With an unknown or missing unit, only the message for "Brak" is returned, and
			// periodValue is discarded.
			return MessageHelper.getOptionalMessage("Brak", locale);
		}
		
		// For example, value "15" with unit "minute" gives "15 " followed by the message found for
		// the key "minuty".
		return periodValue + " " + translatedPeriodUnit;
	}
}
