/*
 * Turns a raw external calendar audit entry into an ordered map of id, name, color and url. Each
 * value is run through the inherited formatTextValueChange and keyed by the name of its
 * AuditParamsNames constant. Any exception is logged and yields an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class ExternalCalendarFormatter extends Formatter {

    private final String idKey = "id";
    private final String nameKey = "name";
    private final String colorKey = "color";
    private final String urlKey = "url";

    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> map) {
        try {
            String id = map.get(idKey);
            String name = map.get(nameKey);
            String color = map.get(colorKey);
            String url = map.get(urlKey);

            LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
            // Blank fields are skipped entirely, so null, "" or "  " leaves no key, and an entry
            // with only a url yields a one-entry map.
            if(StringUtils.isNotBlank(id)) {
                formattedMap.put(AuditParamsNames.CALENDAR_ID.name(), formatTextValueChange(id));
            }
            if(StringUtils.isNotBlank(name)) {
                formattedMap.put(AuditParamsNames.CALENDAR_NAME.name(), formatTextValueChange(name));
            }
            if(StringUtils.isNotBlank(color)) {
                formattedMap.put(AuditParamsNames.CALENDAR_COLOR.name(), formatTextValueChange(color));
            }
            if(StringUtils.isNotBlank(url)) {
                formattedMap.put(AuditParamsNames.CALENDAR_URL.name(), formatTextValueChange(url));
            }
            return formattedMap;

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new LinkedHashMap<>();
        }
    }
}
