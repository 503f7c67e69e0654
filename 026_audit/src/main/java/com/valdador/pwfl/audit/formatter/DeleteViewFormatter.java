/*
 * Records only the view id of a deleted view. A missing id is stored as null, and a null input map
 * is logged and yields an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DeleteViewFormatter extends Formatter {

	private final String viewIdKey = "viewId";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		try {

			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
			formattedMap.put(AuditParamsNames.VIEW_ID.toString(), map.get(viewIdKey));

			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<>();
	}
}
