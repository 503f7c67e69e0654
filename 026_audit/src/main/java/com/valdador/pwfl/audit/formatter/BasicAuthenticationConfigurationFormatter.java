package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Records a basic-authentication configuration. Each of id, name and username is written only when
 * not blank, so the result can be empty.
 */
@Slf4j
public class BasicAuthenticationConfigurationFormatter extends Formatter {
	
	// Map keys
	private final String idKey = "id";
	private final String nameKey = "name";
	private final String usernameKey = "username";
	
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
			String id = map.get(idKey);
			String name = map.get(nameKey);
			String username = map.get(usernameKey);
			
			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
			// Blank means null, empty or whitespace only. Such a value leaves no entry instead of
			// an empty one.
			if (StringUtils.isNotBlank(id)) {
				formattedMap.put(AuditParamsNames.CONFIGURATION_ID.name(), id);
			}
			if (StringUtils.isNotBlank(name)) {
				formattedMap.put(AuditParamsNames.CONFIGURATION_NAME.name(), name);
			}
			if (StringUtils.isNotBlank(username)) {
				formattedMap.put(AuditParamsNames.USERNAME.name(), username);
			}
			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new LinkedHashMap<>();
		}
	}
	
}
