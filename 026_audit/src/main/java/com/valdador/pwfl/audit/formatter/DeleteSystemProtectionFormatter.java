/*
 * Formats a removed system protection entry: the user's real name, a translated group flag and,
 * when given, the module id under the module name parameter. The id is always resolved with
 * getUserRealName, even when the group flag is true.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.audit.util.AuditTools;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class DeleteSystemProtectionFormatter extends Formatter {
	
	public static Logger log = Logger.getLogger(DeleteSystemProtectionFormatter.class);

	private final String userIdKey = "userId";
	private final String isGroupKey = "isGroup";
	private final String moduleIdKey = "moduleId";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		try {
			String userId = map.get(userIdKey);
			String isGroup = map.get(isGroupKey);
			String moduleId = map.get(moduleIdKey);

			// A blank or missing flag defaults to not a group, which keeps the toUpperCase call
			// below from receiving null.
			if (StringUtils.isBlank(isGroup)) {
				isGroup = "FALSE";
			}

			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();

			formattedMap.put(AuditParamsNames.USER_NAME.toString(), AuditTools.getUserRealName(userId));
			formattedMap.put(AuditParamsNames.IS_GROUP.toString(), MessageHelper.getOptionalMessage("AUDIT_PARAM_VALUE_".concat(isGroup.toUpperCase())));
			// A blank module id leaves the entry out entirely rather than storing an empty value.
			if (StringUtils.isNotBlank(moduleId))
				formattedMap.put(AuditParamsNames.SYSTEM_MODULE_NAME.toString(), moduleId);

			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<String, String>();
	}
}
