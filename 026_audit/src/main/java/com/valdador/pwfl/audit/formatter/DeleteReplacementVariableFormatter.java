/*
 * Describes a deleted replacement variable for the audit log: the owning process name, the
 * variable id, and the translated variable name and user info type. One I18Nxpdl, built for the
 * current locale, feeds the inherited process name lookup, while the two translations go through
 * other inherited Formatter helpers.
 */
package com.valdador.pwfl.audit.formatter;

import com.talrarex.i18n.I18Nxpdl;
import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;

@Slf4j
public class DeleteReplacementVariableFormatter extends Formatter {

	private final String processDefIdKey = "processDefId";
	private final String replacementVarIdKey = "replacementVarId";
	private final String variableNameKey = "variableName";
	private final String userInfoTypeKey = "userInfoType";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		try {
			String processDefId = map.get(processDefIdKey);
			String replacementVarId = map.get(replacementVarIdKey);
			String variableName = map.get(variableNameKey);
			String userInfoType = map.get(userInfoTypeKey);
			// Created once per call from the locale held by LocaleContextHolder for the current
			// thread, and passed only to the process name lookup.
			I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());

			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();

			formattedMap.put(AuditParamsNames.PROCESS_NAME.toString(), getProcessName(processDefId, xpdl));
			formattedMap.put(AuditParamsNames.REPLACEMENT_VAR_ID.toString(), replacementVarId);
			// defaultString turns a null translation into an empty string, so these two entries
			// are never null. The process name entry above has no such guard.
			formattedMap.put(AuditParamsNames.VARIABLE_NAME.toString(), StringUtils.defaultString(translateReplacementVariableName(processDefId, variableName)));
			formattedMap.put(AuditParamsNames.USER_INFO_TYPE.toString(), StringUtils.defaultString(translateUserInfoType(userInfoType)));

			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<>();
	}
}
