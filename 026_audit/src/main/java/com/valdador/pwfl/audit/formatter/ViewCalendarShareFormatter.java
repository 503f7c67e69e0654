/*
 * Formats a calendar share audit entry into ordered display parameters, adding only the non-blank
 * fields among share id, calendar id, calendar name, user name and group name. For the calendar
 * name, it asks ViewCalendarService, fetched from SpringContext, for a translation using the
 * calendar id from the same map. It falls back to the recorded name when that lookup gives
 * nothing. Errors in format are logged and give an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.calendar.view.api.ViewCalendarService;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.SpringContext;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class ViewCalendarShareFormatter extends Formatter {

    private final String idKey = "id";
    private final String calendarIdKey = "calendarId";
    private final String calendarNameKey = "calendarName";
    private final String userNameKey = "userName";
    private final String groupNameKey = "groupName";

    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> auditValues) {
        try {
            String id = auditValues.get(idKey);
            String calendarId = auditValues.get(calendarIdKey);
            String calendarName = auditValues.get(calendarNameKey);
            String userName = auditValues.get(userNameKey);
            String groupName = auditValues.get(groupNameKey);

            LinkedHashMap<String, String> formatedAuditParams = new LinkedHashMap<>();

            if (StringUtils.isNotBlank(id))
                formatedAuditParams.put(AuditParamsNames.CALENDAR_SHARE_ID.name(), formatTextValueChange(id));

            if (StringUtils.isNotBlank(calendarId))
                formatedAuditParams.put(AuditParamsNames.CALENDAR_SHARE_CALENDAR_ID.name(), formatTextValueChange(calendarId));

            // This entry is keyed with CALENDAR_EVENT_CALENDAR and is added whenever calendarName
            // is present, even if calendarId is blank, because getCalendarName then falls back to
            // the recorded name.
            if (StringUtils.isNotBlank(calendarName)) {
                formatedAuditParams.put(AuditParamsNames.CALENDAR_EVENT_CALENDAR.name(), getCalendarName(calendarId, calendarName));
            }

            if (StringUtils.isNotBlank(userName))
                formatedAuditParams.put(AuditParamsNames.CALENDAR_SHARE_USERNAME.name(), formatTextValueChange(userName));

            if (StringUtils.isNotBlank(groupName))
                formatedAuditParams.put(AuditParamsNames.CALENDAR_SHARE_GROUPNAME.name(), formatTextValueChange(groupName));

            return formatedAuditParams;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new LinkedHashMap<>();
        }
    }

    /**
     * Returns the translated NAME of the calendar when the service gives a non-blank one,
     * otherwise the recorded calendarName. A null or non-numeric calendarId makes Long.valueOf
     * throw NumberFormatException, which, like any failure in the bean lookup or the service call,
     * is caught and also yields calendarName, so one bad lookup never empties the whole audit map.
     */
    private String getCalendarName(String calendarId, String calendarName) {
        try {
            ViewCalendarService viewCalendarService = SpringContext.getBean(ViewCalendarService.class);

            String translatedCalendarName = viewCalendarService.getCalendarTranslation(Long.valueOf(calendarId), TranslatedFieldType.NAME);

            return StringUtils.isNotBlank(translatedCalendarName) ? translatedCalendarName : calendarName;
        } catch (Exception e) {
            return calendarName;
        }
    }

}
