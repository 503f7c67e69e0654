/*
 * Copies nine user and organisational-unit attributes from the raw audit parameter map into a new
 * ordered map keyed by AuditParamsNames constants. Every audit entry of this kind therefore shows
 * the same fields in the same order. Values are passed through untouched, and format keeps no
 * state between calls beyond the constant key names.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingFormatter extends Formatter {
	private static final Logger log = LoggerFactory
			.getLogger(MappingFormatter.class);
	/**
	 * These are keys of the incoming map and must match the parameter names used when the event
	 * was recorded; a mismatch makes the lookup return null.
	 */
	private final String usernameKey = "userName";
	private final String firstNameKey = "firstName";
	private final String lastNameKey = "lastName";
	private final String groupKey = "group";
	private final String positionNameKey = "positionName";
	private final String positionSymbolKey = "positionSymbol";
	private final String organizationalUnitNameKey = "organizationalUnitName";
	private final String organizationalUnitSymbolKey = "organizationalUnitSymbol";
	private final String roleIdKey = "roleId";
		
	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formattedMap;

		try {
			String username = map.get(this.usernameKey);
			String firstName = map.get(this.firstNameKey);
			String lastName = map.get(this.lastNameKey);
			String group = map.get(this.groupKey);
			String positionName = map.get(this.positionNameKey);
			String positionSymbol = map.get(this.positionSymbolKey);
			String organizationalUnitName = map.get(this.organizationalUnitNameKey);
			String organizationalUnitSymbol = map.get(this.organizationalUnitSymbolKey);
			String roleId = map.get(this.roleIdKey);

			// Insertion order fixes the display order. All nine entries are put even when a value
			// is null, so a missing input key shows up as a null value, not as an absent entry.
			formattedMap = new LinkedHashMap<String, String>();

			formattedMap.put(AuditParamsNames.USERNAME.name(), username);
			formattedMap.put(AuditParamsNames.USERFIRSTNAME.name(), firstName);
			formattedMap.put(AuditParamsNames.USERLASTNAME.name(), lastName);
			formattedMap.put(AuditParamsNames.USERGROUPNAME.name(), group);
			formattedMap.put(AuditParamsNames.POSITION_NAME.name(), positionName);
			formattedMap.put(AuditParamsNames.POSITIONSYMBOL.name(), positionSymbol);
			formattedMap.put(AuditParamsNames.ORGUNITNAME.name(), organizationalUnitName);
			formattedMap.put(AuditParamsNames.ORGUNITSYMBOL.name(), organizationalUnitSymbol);
			// The value read under roleIdKey is stored unchanged under ROLE_NAME.
			formattedMap.put(AuditParamsNames.ROLE_NAME.name(), roleId);

			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<String, String>();
	}
}
