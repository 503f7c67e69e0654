/*
 * Turns the raw parameters of an "add replacement variable" audit entry into an ordered map for
 * display. The process definition id is resolved to a process name through the inherited
 * getProcessName, using an I18Nxpdl bound to the request locale. The variable name and user info
 * type are copied over unchanged. Any exception is logged and produces an empty map instead of
 * propagating.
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

public class AddReplacementVariableFormatter extends Formatter{

	private static final Logger log = LoggerFactory.getLogger(AddReplacementVariableFormatter.class);
	
	/**
	 * Keys read from the raw audit parameter map; the output uses AuditParamsNames keys instead.
	 */
	private final String processDefIdKey = "processDefId";
	private final String variableName = "variableName";
	private final String userInfoType = "userInfoType";
	
	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> unformatedMap) {
		try {
			String processDefId = unformatedMap.get(processDefIdKey);
			Locale locale = LocaleContextHolder.getLocale();
			I18Nxpdl xpdl = new I18Nxpdl(locale);
			LinkedHashMap<String, String> formatedMap = new LinkedHashMap<String, String>();
			
			// LinkedHashMap insertion order fixes the display order: process name, then variable
			// name, then user info type.
			formatedMap.put(AuditParamsNames.PROCESS_NAME.toString(), this.getProcessName(processDefId, xpdl));
			// An absent raw key is stored as a null value here, not as an empty string.
			formatedMap.put(AuditParamsNames.VARIABLE_NAME.toString(), unformatedMap.get(variableName));
			formatedMap.put(AuditParamsNames.USER_INFO_TYPE.toString(), unformatedMap.get(userInfoType));
			
			return formatedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<>();
	}

}
