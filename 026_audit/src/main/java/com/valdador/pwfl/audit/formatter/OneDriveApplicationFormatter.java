/*
 * Builds the audit display map for a OneDrive application event from five optional raw parameters,
 * adding an entry only when its value is not blank. The id is copied as is. Name, default
 * configuration, authentication id and directory name each pass through the inherited
 * getCustomName before being stored. Insertion order fixes the display order.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OneDriveApplicationFormatter extends Formatter {
	private static final Logger log = LoggerFactory.getLogger(OneDriveApplicationFormatter.class);
	private final String idKey = "id";
	private final String nameKey = "name";
	private final String defaultConfigurationKey = "defaultConfiguration";
	private final String authenticationIdKey = "authenticationId";
	private final String directoryNameKey = "directoryName";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formattedMap;
		try {
			String id = map.get(idKey);
			String name = map.get(nameKey);
			String defaultConfiguration = map.get(defaultConfigurationKey);
			String authenticationId = map.get(authenticationIdKey);
			String directoryName = map.get(directoryNameKey);

			formattedMap = new LinkedHashMap<String, String>();

			// Each check is independent, so any subset of the five entries may appear. An input
			// holding only "name" and "directoryName" yields APPLICATION_NAME followed by
			// ONE_DRIVE_DIRECTORY_NAME.
			if (StringUtils.isNotBlank(id)) {
				formattedMap.put(AuditParamsNames.APPLICATION_ID.name(), id);
			}
			if (StringUtils.isNotBlank(name)) {
				formattedMap.put(AuditParamsNames.APPLICATION_NAME.name(), getCustomName(name));
			}
			if (StringUtils.isNotBlank(defaultConfiguration)) {
				formattedMap.put(AuditParamsNames.APPLICATION_DEFAULT_CONFIGURATION.name(), getCustomName(defaultConfiguration));
			}
			if (StringUtils.isNotBlank(authenticationId)) {
				formattedMap.put(AuditParamsNames.MICROSOFT_GRAPH_API_AUTHENTICATION.name(), getCustomName(authenticationId));
			}
			if (StringUtils.isNotBlank(directoryName)) {
				formattedMap.put(AuditParamsNames.ONE_DRIVE_DIRECTORY_NAME.name(), getCustomName(directoryName));
			}
			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<String, String>();
	}
}
