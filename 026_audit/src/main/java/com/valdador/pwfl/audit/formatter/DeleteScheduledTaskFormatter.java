/*
 * Formats the parameters of a deleted scheduled task for the audit log. Records without a
 * parameters entry are handed whole to a ManageScheduledTaskFormatter, and the rest are formatted
 * here. The schedule fields are chosen either by a plan mode or, when no plan mode is recorded, by
 * a run-once flag. Boolean flags are translated with the current locale, and buildPeriod turns the
 * period into the value followed by a translated unit name.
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

public class DeleteScheduledTaskFormatter extends Formatter {

	public static Logger log = Logger.getLogger(DeleteScheduledTaskFormatter.class);

	private final String idKey = "id";
	private final String staticIdKey = "staticId";
	private final String nameKey = "name";
	private final String descriptionKey = "description";
	private final String planModeKey = "planMode";
	private final String nextRunKey = "nextRun";
	private final String periodValueKey = "periodValue";
	private final String periodUnitKey = "periodUnit";
	private final String activeKey = "active";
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
	 * One instance per formatter, used only for records that lack a parameters entry.
	 */
	private final ManageScheduledTaskFormatter standardManageFormatter = new ManageScheduledTaskFormatter();

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// This check runs outside the try, so a null input map throws here instead of returning an
		// empty map.
		if (!map.containsKey(parametersKey)) {
			// standard format
			return standardManageFormatter.format(map);
		} else {
			try {
				// Read once for the boolean translations below; buildPeriod reads the locale again
				// on its own.
				Locale locale = LocaleContextHolder.getLocale();

				String periodValue = map.get(periodValueKey);
				String periodUnit = map.get(periodUnitKey);

				LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
				formattedMap.put(AuditParamsNames.SCHEDULED_TASK_ID.toString(), map.get(idKey));
				formattedMap.put(AuditParamsNames.SCHEDULED_TASK_STATIC_ID.toString(), map.get(staticIdKey));
				formattedMap.put(AuditParamsNames.SCHEDULED_TASK_NAME.toString(), map.get(nameKey));
				formattedMap.put(AuditParamsNames.SCHEDULED_TASK_DESCR.toString(), map.get(descriptionKey));

				if (map.containsKey(planModeKey)) {
					// plan mode
					String planModeName = map.get(planModeKey);
					// valueOf needs the exact constant name. An unknown name throws
					// IllegalArgumentException and a null value throws NullPointerException; both
					// are caught below, so the whole result becomes an empty map.
					PlanMode planMode = PlanMode.valueOf(planModeName);
					formattedMap.put(AuditParamsNames.SCHEDULED_TASK_PLAN_MODE.toString(),
							translatePlanMode(planModeName));

					// Only the fields that belong to the chosen mode are added. For example, CRON
					// adds just the cron expression, while PERIODIC adds the next run, the period
					// and the starting and ending hours.
					switch (planMode) {
						case RUN_ONCE:
							formattedMap.put(AuditParamsNames.SCHEDULED_TASK_NEXT_RUN.toString(), map.get(nextRunKey));
							break;
						case PERIODIC:
							formattedMap.put(AuditParamsNames.SCHEDULED_TASK_NEXT_RUN.toString(), map.get(nextRunKey));
							formattedMap.put(AuditParamsNames.PERIOD.toString(),
									buildPeriod(periodValue, periodUnit));
							formattedMap.put(AuditParamsNames.SCHEDULED_TASK_STARTING_HOUR.toString(),
									map.get(startingHourKey));
							formattedMap.put(AuditParamsNames.SCHEDULED_TASK_ENDING_HOUR.toString(),
									map.get(endingHourKey));
							break;
						case AT_THE_END_OF_MONTH:
							formattedMap.put(AuditParamsNames.SCHEDULED_TASK_DAYS_FROM_MONTH_END.toString(),
									map.get(daysFromMonthEndKey));
							formattedMap.put(AuditParamsNames.SCHEDULED_TASK_TARGET_HOUR.toString(),
									map.get(targetHourKey));
							formattedMap.put(AuditParamsNames.SCHEDULED_TASK_TARGET_MINUTE.toString(),
									map.get(targetMinuteKey));
							break;
						case CRON:
							formattedMap.put(AuditParamsNames.SCHEDULED_TASK_CRON_EXPRESSION.toString(),
									map.get(cronExpressionKey));
							break;
						// Any other plan mode adds no schedule fields beyond the translated mode
						// name.
						default:
							break;
					}
				} else {
					// not plan mode
					String runOnce = map.get(runOnceKey);
					formattedMap.put(AuditParamsNames.SCHEDULED_TASK_RUN_ONCE.toString(), runOnce);
					formattedMap.put(AuditParamsNames.SCHEDULED_TASK_NEXT_RUN.toString(), map.get(nextRunKey));
					// The comparison ignores case and accepts null. "TRUE" skips the period, while
					// a missing or "false" flag adds it.
					if (!Strings.CI.equals(runOnce, "true")) {
						formattedMap.put(AuditParamsNames.PERIOD.toString(),
								buildPeriod(periodValue, periodUnit));
					}
					formattedMap.put(AuditParamsNames.SCHEDULED_TASK_STARTING_HOUR.toString(),
							map.get(startingHourKey));
					formattedMap.put(AuditParamsNames.SCHEDULED_TASK_ENDING_HOUR.toString(),
							map.get(endingHourKey));
				}

				// These entries follow the schedule fields in both branches, so they keep the same
				// place in the display order.
				formattedMap.put(AuditParamsNames.ACTIVE.toString(),
						translateBooleanValue(map.get(activeKey), locale));
				formattedMap.put(AuditParamsNames.SCHEDULED_TASK_SAVE_HISTORY.toString(),
						translateBooleanValue(map.get(saveHistoryKey), locale));
				formattedMap.put(AuditParamsNames.SCHEDULED_TASK_MAX_WORKING_MINUTES.toString(),
						map.get(maxWorkingMinutesKey));

				// The presence of the key decides, not its value. A user id entry that is present
				// but null still keeps the user name list out.
				if (map.containsKey(userIdNotificationsKey)) {
					formattedMap.put(AuditParamsNames.SCHEDULED_TASK_USER_ID_NOTIFICATIONS.toString(),
							map.get(userIdNotificationsKey));
				} else {
					formattedMap.put(AuditParamsNames.SCHEDULED_TASK_USER_NAME_NOTIFICATIONS.toString(),
							map.get(userNameNotificationsKey));
				}

				formattedMap.put(AuditParamsNames.SCHEDULED_TASK_EMAIL_NOTIFICATIONS.toString(),
						map.get(emailNotificationsKey));
				formattedMap.put(AuditParamsNames.SCHEDULED_TASK_PARAMETERS.toString(),
						map.get(parametersKey));

				return formattedMap;
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}

			return new LinkedHashMap<String, String>();
		}
	}

	/**
	 * Maps the unit to a message key, looks it up in the current locale, and puts the raw value
	 * and a space in front of it. For example, value 15 with unit minute gives "15 " followed by
	 * the message for minuty. Units are compared exactly, so "Minute" or null falls to the last
	 * branch.
	 */
	private String buildPeriod(String periodValue, String periodUnit) {
		String translatedPeriodUnit = "";
		Locale locale = LocaleContextHolder.getLocale();

		if (StringUtils.equals(periodUnit, "minute")) {
			translatedPeriodUnit = MessageHelper.getOptionalMessage("minuty", locale);
		} else if (StringUtils.equals(periodUnit, "hour")) {
			translatedPeriodUnit = MessageHelper.getOptionalMessage("godziny", locale);
		} else if (StringUtils.equals(periodUnit, "day")) {
			translatedPeriodUnit = MessageHelper.getOptionalMessage("dni", locale);
		} else if (StringUtils.equals(periodUnit, "month")) {
			translatedPeriodUnit = MessageHelper.getOptionalMessage("Miesiace_30_dni", locale);
		} else if (StringUtils.equals(periodUnit, "year")) {
			translatedPeriodUnit = MessageHelper.getOptionalMessage("lata", locale);
		} else
			return MessageHelper.getOptionalMessage("Brak", locale);

		// A null period value with a known unit is joined as the text null.
		return periodValue + " " + translatedPeriodUnit;
	}
}
