/*
 * Records the key of a removed system parameter as a single audit entry.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.log4j.Log4j;

@Log4j
public class RemoveSystemParameterFormatter extends Formatter {
	/**
	 * Shares its name with AuditParamsNames.SYSTEM_PARAMETER_KEY; the qualified reference below
	 * selects the output label, while this field holds the input key.
	 */
	private static String SYSTEM_PARAMETER_KEY = "parameterKey";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> paramsHashMap) {
		try {
			String parameterId = paramsHashMap.get(SYSTEM_PARAMETER_KEY);
			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
			// The entry is written even when the parameter is missing, because LinkedHashMap
			// accepts a null value.
			formattedMap.put(AuditParamsNames.SYSTEM_PARAMETER_KEY.toString(), parameterId);
			return formattedMap;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return new LinkedHashMap<String, String>();
		}
	}
}
