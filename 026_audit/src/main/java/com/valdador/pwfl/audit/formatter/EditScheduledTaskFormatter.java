/*
 * Builds the ordered audit display map for an edited scheduled task. Entries that lack a
 * "parameters" key are handed whole to a ManageScheduledTaskFormatter, and the rest are laid out
 * here. Identity fields come first, then schedule fields chosen by plan mode, by a runOnce flag,
 * or by a fallback, then limits, translated flags and notification targets. Period text comes from
 * buildPeriod, which translates the unit through MessageHelper for the current locale. Any
 * exception, including an unknown plan mode name, is logged and yields an empty map.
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

public class EditScheduledTaskFormatter extends Formatter {

    public static Logger log = Logger.getLogger(EditScheduledTaskFormatter.class);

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
     * One delegate per formatter instance, used only for entries without parameters.
     */
    private final ManageScheduledTaskFormatter standardUpdateFormatter = new ManageScheduledTaskFormatter();

    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> map) {
        // The check is on key presence, so a "parameters" key mapped to null still takes the
        // detailed path below.
        if (!map.containsKey(parametersKey)) {
            // Entries without parameters are formatted as a standard update
            return standardUpdateFormatter.format(map);
        }

        try {
            // The locale is read once here for the two boolean translations; buildPeriod reads it
            // again on its own.
            Locale locale = LocaleContextHolder.getLocale();
            // Period value and unit are read up front because three of the branches below may
            // build a period from them.
            String periodValue = map.get(periodValueKey);
            String periodUnit = map.get(periodUnitKey);

            // Insertion order is kept, so entries come out as id, optional static id, name,
            // description, schedule fields, then the remaining fields.
            LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
            formattedMap.put(AuditParamsNames.SCHEDULED_TASK_ID.toString(), map.get(idKey));
            // The static id is added only when the key exists, even if its value is null.
            if (map.containsKey(staticIdKey)) {
                formattedMap.put(AuditParamsNames.SCHEDULED_TASK_STATIC_ID.toString(), map.get(staticIdKey));
            }
            formattedMap.put(AuditParamsNames.SCHEDULED_TASK_NAME.toString(), map.get(nameKey));
            formattedMap.put(AuditParamsNames.SCHEDULED_TASK_DESCR.toString(), map.get(descriptionKey));

            if (map.containsKey(planModeKey)) {
                final String planModeName = map.get(planModeKey);
                // valueOf throws IllegalArgumentException for a name that matches no constant and
                // NullPointerException for null, and the catch below turns either into an empty
                // map.
                final PlanMode planMode = PlanMode.valueOf(planModeName);
                formattedMap.put(AuditParamsNames.SCHEDULED_TASK_PLAN_MODE.toString(),
                        translatePlanMode(planModeName));

                // Each mode adds only the fields it uses: CRON, for example, adds just the
                // expression with no next run or period. A mode with no case here adds nothing
                // beyond its translated name.
                switch (planMode) {
                    case RUN_ONCE:
                        formattedMap.put(AuditParamsNames.SCHEDULED_TASK_NEXT_RUN.toString(), map.get(nextRunKey));
                        break;
                    case PERIODIC:
                        formattedMap.put(AuditParamsNames.SCHEDULED_TASK_NEXT_RUN.toString(), map.get(nextRunKey));
                        formattedMap.put(AuditParamsNames.PERIOD.toString(), buildPeriod(periodValue, periodUnit));
                        formattedMap.put(AuditParamsNames.SCHEDULED_TASK_STARTING_HOUR.toString(),
                                map.get(startingHourKey));
                        formattedMap.put(AuditParamsNames.SCHEDULED_TASK_ENDING_HOUR.toString(), map.get(endingHourKey));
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
                }
            } else if (map.containsKey(runOnceKey)) {
                final String runOnce = map.get(runOnceKey);
                formattedMap.put(AuditParamsNames.SCHEDULED_TASK_RUN_ONCE.toString(), runOnce);
                formattedMap.put(AuditParamsNames.SCHEDULED_TASK_NEXT_RUN.toString(), map.get(nextRunKey));
                // The comparison ignores case and treats null as not "true", so "TRUE" skips the
                // period while "false", "no" or a missing value adds one.
                if (!Strings.CI.equals(runOnce, "true")) {
                    formattedMap.put(AuditParamsNames.PERIOD.toString(), buildPeriod(periodValue, periodUnit));
                }

                // Hours are shown only as a pair; one without the other is left out.
                if (map.containsKey(startingHourKey) && map.containsKey(endingHourKey)) {
                    formattedMap.put(AuditParamsNames.SCHEDULED_TASK_STARTING_HOUR.toString(),
                            map.get(startingHourKey));
                    formattedMap.put(AuditParamsNames.SCHEDULED_TASK_ENDING_HOUR.toString(), map.get(endingHourKey));
                }
            } else {
                // With neither a plan mode nor runOnce, next run and period are always written,
                // even if both keys are absent.
                formattedMap.put(AuditParamsNames.SCHEDULED_TASK_NEXT_RUN.toString(), map.get(nextRunKey));
                formattedMap.put(AuditParamsNames.PERIOD.toString(), buildPeriod(periodValue, periodUnit));
            }

            if (map.containsKey(maxWorkingMinutesKey)) {
                formattedMap.put(AuditParamsNames.SCHEDULED_TASK_MAX_WORKING_MINUTES.toString(),
                        map.get(maxWorkingMinutesKey));
            }

            // Missing active or savehistory values are still passed to translateBooleanValue, so
            // both keys are always put.
            formattedMap.put(AuditParamsNames.ACTIVE.toString(), translateBooleanValue(map.get(activeKey), locale));
            formattedMap.put(AuditParamsNames.SCHEDULED_TASK_SAVE_HISTORY.toString(),
                    translateBooleanValue(map.get(saveHistoryKey), locale));

            // User ids take precedence: user names are recorded only when no user id key exists.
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
                formattedMap.put(AuditParamsNames.SCHEDULED_TASK_PARAMETERS.toString(), map.get(parametersKey));
            }

            return formattedMap;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new LinkedHashMap<>();
        }
    }

    /**
     * Maps the unit to a message key and returns the value, a space and the translated unit. For
     * example, "15" and "hour" give "15 " followed by the text for the hour key.
     */
    private String buildPeriod(String periodValue, String periodUnit) {

        String translatedPeriodUnit = "";
        final Locale locale = LocaleContextHolder.getLocale();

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
        } else {
            return MessageHelper.getOptionalMessage("Brak", locale);
        }

        return periodValue + " " + translatedPeriodUnit;
    }
}
