package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class GoogleDriveApplicationFormatter extends Formatter {

    private final String idKey = "id";
    private final String nameKey = "name";
    private final String defaultConfigurationKey = "defaultConfiguration";
    private final String displayWithoutGrantsKey = "displayWithoutGrants";

    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> content) {
        try {
            String id = content.get(idKey);
            String name = content.get(nameKey);
            String defaultConfiguration = content.get(defaultConfigurationKey);
            String displayWithoutGrants = content.get(displayWithoutGrantsKey);

            // LinkedHashMap keeps insertion order, so entries appear as id, name, default
            // configuration, then display-without-grants.
            LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();

            // Null, empty or whitespace-only values are omitted rather than stored as empty
            // entries.
            if (StringUtils.isNotBlank(id)) {
                // Only the id is stored as given; other values pass through getCustomName.
                formattedMap.put(AuditParamsNames.APPLICATION_ID.name(), id);
            }
            if (StringUtils.isNotBlank(name)) {
                formattedMap.put(AuditParamsNames.APPLICATION_NAME.name(), getCustomName(name));
            }
            if (StringUtils.isNotBlank(defaultConfiguration)) {
                formattedMap.put(AuditParamsNames.APPLICATION_DEFAULT_CONFIGURATION.name(), getCustomName(defaultConfiguration));
            }
            if (StringUtils.isNotBlank(displayWithoutGrants)) {
                formattedMap.put(AuditParamsNames.GOOGLE_DRIVE_DISPLAY_WITHOUT_GRANTS.name(), getCustomName(displayWithoutGrants));
            }
            return formattedMap;
        } catch (Exception ex) {
            // Any exception is logged and yields an empty map, so the caller never gets a
            // partially filled result.
            log.error(ex.getMessage(), ex);
            return new LinkedHashMap<>();
        }
    }

}
