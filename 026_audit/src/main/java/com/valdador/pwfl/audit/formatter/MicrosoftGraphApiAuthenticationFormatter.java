/*
 * Turns the raw parameters of a Microsoft Graph API authentication audit event into at most two
 * ordered entries, a configuration id and a configuration name. Each one is left out when its
 * value is blank.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MicrosoftGraphApiAuthenticationFormatter extends Formatter {
	private static final Logger log = LoggerFactory.getLogger(MicrosoftGraphApiAuthenticationFormatter.class);
	private final String idKey = "id";
	private final String nameKey = "name";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formattedMap;
		try {
			String id = map.get(this.idKey);
			String name = map.get(this.nameKey);

			formattedMap = new LinkedHashMap<String, String>();

			// isNotBlank rejects null, empty and whitespace-only values, so {"id":"7","name":" "}
			// yields only CONFIGURATION_ID=7. Only the name goes through the inherited
			// getCustomName.
			if (StringUtils.isNotBlank(id)) {
				formattedMap.put(AuditParamsNames.CONFIGURATION_ID.name(), id);
			}
			if (StringUtils.isNotBlank(name)) {
				formattedMap.put(AuditParamsNames.CONFIGURATION_NAME.name(), getCustomName(name));
			}
			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<String, String>();
	}

}
