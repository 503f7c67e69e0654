/*
 * Turns the raw parameters of an org-unit change into an ordered map of display entries keyed by
 * AuditParamsNames. The id and symbol are copied unchanged. The name goes through the inherited
 * getCustomName, and the higher unit and director go through buildSymbolAndNameChange. Any
 * exception is logged and gives an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeOrgUnitFormatter extends Formatter {

	private static final Logger log = LoggerFactory
			.getLogger(ChangeOrgUnitFormatter.class);

	private final String orgUnitIdKey = "orgUnitId";

	private final String orgUnitNameKey = "orgUnitName";

	private final String orgUnitSymbolKey = "orgUnitSymbol";

	private final String orgUnitHigherOrgUnitKey = "orgUnitHigherOrgUnit";

	private final String orgUnitDirectorKey = "orgUnitDirector";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		try {
			String orgUnitId = map.get(orgUnitIdKey);
			String orgUnitName = map.get(orgUnitNameKey);
			String orgUnitSymbol = map.get(orgUnitSymbolKey);
			String orgUnitHigherOrgUnit = map.get(orgUnitHigherOrgUnitKey);
			String orgUnitDirector = map.get(orgUnitDirectorKey);
			// Insertion order here is the display order: id, name, symbol, higher unit, director.
			// A key missing from the input still gets an entry, with a null value.
			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
			formattedMap.put(AuditParamsNames.ORGUNITID.toString(), orgUnitId);
			formattedMap.put(AuditParamsNames.ORGUNITNAME.toString(),
					getCustomName(orgUnitName));
			formattedMap.put(AuditParamsNames.ORGUNITSYMBOL.toString(),
					orgUnitSymbol);
			formattedMap.put(
					AuditParamsNames.ORGUNITHIGHERORGUNITNAME.toString(),
					buildSymbolAndNameChange(orgUnitHigherOrgUnit));
			formattedMap.put(AuditParamsNames.ORGUNITDIRECTORNAME.toString(),
					buildSymbolAndNameChange(orgUnitDirector));
			return formattedMap;
		} catch (Exception e) {
			// Callers get an empty map rather than a partly filled one when a helper throws.
			log.error(e.getMessage(), e);
			return new LinkedHashMap<String, String>();
		}
	}

}
