package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Takes the same keys and applies the same blank checks as
 * BasicAuthenticationConfigurationFormatter. Here name and username go through
 * formatTextValueChange, while the id is copied unchanged.
 */
@Slf4j
public class BasicAuthenticationConfigurationUpdateFormatter extends Formatter {
	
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
			// Each entry appears only when its input is not blank, that is, not null, empty or
			// whitespace only.
			if (StringUtils.isNotBlank(id)) {
				formattedMap.put(AuditParamsNames.CONFIGURATION_ID.name(), id);
			}
			if (StringUtils.isNotBlank(name)) {
				formattedMap.put(AuditParamsNames.CONFIGURATION_NAME.name(), formatTextValueChange(name));
			}
			if (StringUtils.isNotBlank(username)) {
				formattedMap.put(AuditParamsNames.USERNAME.name(), formatTextValueChange(username));
			}
			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new LinkedHashMap<>();
		}
	}
	
}
