/*
 * Builds the audit entries for sharing a process calendar with a user or group, skipping blank
 * parameters and keeping a fixed order. The calendar name is swapped for its translated name,
 * looked up through the Spring-managed ProcessCalendarService, when one exists. Any exception in
 * format is logged and yields an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import static com.valdador.pwfl.audit.util.AuditParamsNames.*;

import com.valdador.pwfl.calendar.process.api.ProcessCalendarService;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.SpringContext;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class ProcessCalendarShareFormatter extends Formatter {
    private final String idKey = "id";
    private final String calendarIdKey = "calendarId";
    private final String calendarNameKey = "calendarName";
    private final String userNameKey = "userName";
    private final String groupNameKey = "groupName";

    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> paramsHashMap) {
        try {
            String id = paramsHashMap.get(idKey);
            String calendarId = paramsHashMap.get(calendarIdKey);
            String calendarName = paramsHashMap.get(calendarNameKey);
            String userName = paramsHashMap.get(userNameKey);
            String groupName = paramsHashMap.get(groupNameKey);
            LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();

            if (StringUtils.isNotBlank(id))
                formattedMap.put(CALENDAR_SHARE_ID.name(), formatTextValueChange(id));
            if (StringUtils.isNotBlank(calendarId))
                formattedMap.put(CALENDAR_SHARE_CALENDAR_ID.name(), formatTextValueChange(calendarId));
            // The entry is guarded by calendarName but also uses calendarId for the lookup. Unlike
            // the other values, it is not passed through formatTextValueChange.
            if (StringUtils.isNotBlank(calendarName))
                formattedMap.put(CALENDAR_EVENT_CALENDAR.name(), getCalendarName(calendarId, calendarName));
            if (StringUtils.isNotBlank(userName))
                formattedMap.put(CALENDAR_SHARE_USERNAME.name(), formatTextValueChange(userName));
            if (StringUtils.isNotBlank(groupName))
                formattedMap.put(CALENDAR_SHARE_GROUPNAME.name(), formatTextValueChange(groupName));
            return formattedMap;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new LinkedHashMap<>();
        }
    }

    /**
     * The service bean is fetched on each call. Long.valueOf throws on a null or non-numeric
     * calendarId, for example "abc", and that case falls back to the supplied name. A blank
     * translation also falls back to it.
     */
    private String getCalendarName(final String calendarId, final String calendarName) {
        try {
            ProcessCalendarService processCalendarService = SpringContext.getBean(ProcessCalendarService.class);
            String translatedCalendarName = processCalendarService.getCalendarTranslation(Long.valueOf(calendarId), TranslatedFieldType.NAME);
            return StringUtils.isNotBlank(translatedCalendarName) ? translatedCalendarName : calendarName;
        } catch (Exception ignored) {
            return calendarName;
        }
    }
}
