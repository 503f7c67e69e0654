/*
 * Copies the fields of a newly added user into an ordered audit map. Each input key maps to one
 * AuditParamsNames entry, and only the self-password-assign flag is translated with the current
 * locale. Any exception is logged, and an empty map is returned.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.i18n.LocaleContextHolder;

@Slf4j
public class AddUserFormatter extends Formatter {
	
	// Map keys
	private final String userIdKey = "userId";
	private final String userFirstNameKey = "userFirstName";
	private final String userLastNameKey = "userLastName";
	private final String userEmailKey = "userEmail";
	private final String userNumberKey = "userNumber";
	private final String userGroupNameKey = "userGroupName";
	private final String userPositionsNameKey = "userPositionsName";
	private final String selfPasswordAssignKey = "selfPasswordAssign";
	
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
			String userId = map.get(userIdKey);
			String userFirstName = map.get(userFirstNameKey);
			String userLastName = map.get(userLastNameKey);
			String userEmail = map.get(userEmailKey);
			String userNumber = map.get(userNumberKey);
			String userGroupName = map.get(userGroupNameKey);
			String userPositionsName = map.get(userPositionsNameKey);
			String selfPasswordAssign = map.get(selfPasswordAssignKey);
			
			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
			// Every field is put even when its key is absent, so the audit map always has all
			// eight entries, some possibly null; the user id goes under USERNAME.
			formattedMap.put(AuditParamsNames.USERNAME.toString(), userId);
			formattedMap.put(AuditParamsNames.USERFIRSTNAME.toString(),userFirstName);
			formattedMap.put(AuditParamsNames.USERLASTNAME.toString(), userLastName);
			formattedMap.put(AuditParamsNames.USEREMAIL.toString(), userEmail);
			formattedMap.put(AuditParamsNames.USERNUMBER.toString(), userNumber);
			formattedMap.put(AuditParamsNames.USERGROUPNAME.toString(), userGroupName);
			formattedMap.put(AuditParamsNames.USERPOSITIONSNAME.toString(), userPositionsName);
			// Only this flag is passed through translateBooleanValue; all other values are stored
			// as given.
			formattedMap.put(AuditParamsNames.SELFPASSWORDASSIGN.toString(),
					translateBooleanValue(selfPasswordAssign, LocaleContextHolder.getLocale()));
			return formattedMap;
		} catch (Exception e) {
			// On failure the caller receives an empty map, not the partly filled one.
			log.error(e.getMessage(), e);
			return new LinkedHashMap<>();
		}
	}
	
}
