/*
 * Copies a calendar share's id, owner, shared-with user and group flag into an ordered map of
 * audit labels. Only the group flag is changed, by the inherited boolean helper, using the locale
 * bound to the current thread. Any exception is logged and an empty map is returned.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

public class CalendarShareFormatter extends Formatter {
	private static final Logger log = LoggerFactory.getLogger(CalendarShareFormatter.class);
	private final String shareIdKey = "shareId";
	private final String ownerIdKey = "ownerId";
	private final String shareUserIdKey = "shareUserId";
	private final String isGroupKey = "isGroup";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> params) {
		LinkedHashMap<String, String> formattedParams;
		try {
			formattedParams = new LinkedHashMap<String, String>();
			formattedParams.put(AuditParamsNames.PROTECTION_ID.toString(), params.get(shareIdKey));
			formattedParams.put(AuditParamsNames.CALENDAR_OWNER.toString(), params.get(ownerIdKey));
			formattedParams.put(AuditParamsNames.PROTECTION_NAME.toString(), params.get(shareUserIdKey));
			// The locale is read from the current thread's context, so the label comes out in
			// whichever locale is set when formatting runs.
			formattedParams.put(AuditParamsNames.PROTECTION_IS_GROUP.toString(), translateBooleanValue(params.get(isGroupKey), LocaleContextHolder.getLocale()));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			formattedParams = new LinkedHashMap<String, String>();
		}
		return formattedParams;
	}
}
