/*
 * Formats the parameters of a "delete replacement variable" audit entry as an ordered map for
 * display. It holds the resolved process name, the replacement variable id, the variable name and
 * the user info type. Exceptions are logged and give an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.talrarex.i18n.I18Nxpdl;
import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

public class DeleteReplacementVariableFormatter extends Formatter{

	private static final Logger log = LoggerFactory.getLogger(DeleteReplacementVariableFormatter.class);
	
	private final String processDefIdKey = "processDefId";
	private final String replacementVarId = "replacementVarId";
	private final String variableName = "variableName";
	private final String userInfoType = "userInfoType";
	
	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> unformatedMap) {
		try {
			String processDefId = unformatedMap.get(processDefIdKey);
			Locale locale = LocaleContextHolder.getLocale();
			I18Nxpdl xpdl = new I18Nxpdl(locale);
			LinkedHashMap<String, String> formatedMap = new LinkedHashMap<String, String>();
			
			formatedMap.put(AuditParamsNames.PROCESS_NAME.toString(), this.getProcessName(processDefId, xpdl));
			// The id is copied as-is and is null when absent, while the next two entries default
			// to "".
			formatedMap.put(AuditParamsNames.REPLACEMENT_VAR_ID.toString(), unformatedMap.get(replacementVarId));
			// getOrDefault keeps a missing name or type from showing as null, unlike the add
			// formatter.
			formatedMap.put(AuditParamsNames.VARIABLE_NAME.toString(), unformatedMap.getOrDefault(variableName, ""));
			formatedMap.put(AuditParamsNames.USER_INFO_TYPE.toString(), unformatedMap.getOrDefault(userInfoType, ""));
			
			return formatedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<>();
	}

}
