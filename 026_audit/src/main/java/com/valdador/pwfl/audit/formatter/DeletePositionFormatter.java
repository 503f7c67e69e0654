/*
 * Copies the three position fields of a deletion audit record from their input keys into a new
 * insertion-ordered map under the audit parameter names, so they display as id, name, symbol.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DeletePositionFormatter extends Formatter {

	private final String positionIdKey = "positionId";
	private final String positionNameKey = "positionName";
	private final String positionSymbolKey = "positionSymbol";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// A key missing from the input stores a null value rather than skipping the entry. Only a
		// thrown exception, such as one from a null input map, leads to the empty map returned
		// below.
		try {
			String positionId = map.get(positionIdKey);
			String positionName = map.get(positionNameKey);
			String positionSymbol = map.get(positionSymbolKey);

			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();

			formattedMap.put(AuditParamsNames.POSITION_ID.toString(), positionId);
			formattedMap.put(AuditParamsNames.POSITION_NAME.toString(), positionName);
			formattedMap.put(AuditParamsNames.POSITIONSYMBOL.toString(), positionSymbol);

			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<>();
	}
}
