/*
 * Turns a removed process protection entry into display parameters: the process name looked up
 * from its definition id, the affected user or group, and a translated group flag. A group id is
 * shown as given, while a single user id is replaced by the user's real name.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.object.ProcessDef;
import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.audit.util.AuditTools;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class DeleteProcessProtectionFormatter extends Formatter {

	public static Logger log = Logger.getLogger(DeleteProcessProtectionFormatter.class);
	
	private final String userIdKey = "userId";
	private final String isGroupKey = "isGroup";
	private final String processDefIdKey = "procTypeId";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		try {
			String userId = map.get(userIdKey);
			String isGroup = map.get(isGroupKey);
			String processDefId = map.get(processDefIdKey);

			// A missing or blank flag counts as not a group, which also keeps the toUpperCase call
			// below from receiving null.
			if (StringUtils.isBlank(isGroup))
				isGroup = "FALSE";

			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
			
			formattedMap.put(AuditParamsNames.PROCESS_NAME.toString(), getProcessName(processDefId));
			if (Boolean.parseBoolean(isGroup)) {
				formattedMap.put(AuditParamsNames.USER_NAME.toString(), userId);
			} else {
				formattedMap.put(AuditParamsNames.USER_NAME.toString(), AuditTools.getUserRealName(userId));
			}
			// The flag text picks the message key, so "true" gives AUDIT_PARAM_VALUE_TRUE. Text
			// such as "yes" is treated as false above, yet it still builds its own key,
			// AUDIT_PARAM_VALUE_YES.
			formattedMap.put(AuditParamsNames.IS_GROUP.toString(), MessageHelper.getOptionalMessage("AUDIT_PARAM_VALUE_".concat(isGroup.toUpperCase())));

			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<String, String>();
	}
	
	/**
	 * Builds a ProcessDef from the id and returns its name. Any exception it throws is caught in
	 * format, which then returns an empty map.
	 */
	private String getProcessName(String processDefId) {
		ProcessDef processDef = new ProcessDef(processDefId);
		return processDef.getProcessName();
	}
}
