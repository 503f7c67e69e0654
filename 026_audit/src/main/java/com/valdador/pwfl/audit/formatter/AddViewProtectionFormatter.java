/*
 * Builds the audit map for adding a protection to a view. The format method takes the shared view
 * and protection entries from createViewProtectionAuditParameters and then appends the translated
 * permission level. Any exception is logged, and an empty map is returned.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.i18n.LocaleContextHolder;

@Slf4j
public class AddViewProtectionFormatter  extends Formatter {
	
	final String permissionLevelKey = "permissionLevel";
	final String oldPermissionLevelKey = "oldPermissionLevel";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		try {
			// The base entries come first; the permission level is appended after them, and
			// insertion order is kept.
			LinkedHashMap<String, String> formattedMap = createViewProtectionAuditParameters(map);
			
			String permissionLevelParam = map.get(permissionLevelKey);
			formattedMap.put(AuditParamsNames.PERMISSION_LEVEL.toString(), getPermissionLevelTranslation(permissionLevelParam));
				
			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new LinkedHashMap<>();
		}
	}
	
	/**
	 * The input keys are inline literals here, and the group flag is the only value translated,
	 * using the current locale.
	 */
	LinkedHashMap<String, String> createViewProtectionAuditParameters (HashMap<String, String> map) {
		LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
		
		formattedMap.put(AuditParamsNames.VIEW_ID.toString(), map.get("viewId"));
		formattedMap.put(AuditParamsNames.PROTECTION_ID.toString(), map.get("protectionId"));
		formattedMap.put(AuditParamsNames.PROTECTION_NAME.toString(), map.get("protectionName"));
		formattedMap.put(AuditParamsNames.PROTECTION_IS_GROUP.toString(),
				translateBooleanValue(map.get("protectionIsGroup"), LocaleContextHolder.getLocale()));
		
		return formattedMap;
	}
	
	/**
	 * Gets permission level translation depending on param value.
	 * 
	 * @param permissionLevelParam
	 * @return translation
	 */
	String getPermissionLevelTranslation(String permissionLevelParam) {
		// A null value or "PREVIEW" in any case selects the key "Podglad"; any other value, such
		// as "EDIT", selects "Edycja". This local variable hides the field of the same name.
		String permissionLevelKey = (permissionLevelParam != null && !permissionLevelParam.equalsIgnoreCase("PREVIEW")) ? "Edycja" : "Podglad";
		return MessageHelper.getMessage(permissionLevelKey);
	}
}
