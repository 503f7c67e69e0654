/*
 * Copies a deleted variable distinguish entry into audit parameters in the order view id, entry
 * id, variable name.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DeleteVariableDistinguishFormatter extends Formatter {

	/**
	 * These fields hold the input key names, not values. A missing key stores null under its
	 * parameter.
	 */
	private final String variableDistinguishId = "variableDistinguishId";
	private final String viewId = "viewId";
	private final String variableName = "variableName";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		try {
			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
			formattedMap.put(AuditParamsNames.VIEW_ID.toString(), map.get(viewId));
			formattedMap.put(AuditParamsNames.VARIABLE_DISTINGUISH_ID.toString(), map.get(variableDistinguishId));
			formattedMap.put(AuditParamsNames.VARIABLE_DISTINGUISH_NAME.toString(), map.get(variableName));

			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<>();
	}
}
