/*
 * Maps the options of a user deactivation into display entries. Only the scheduled-deactivation
 * flag is translated, through translateBooleanValue with the current locale. The other users, the
 * skip flags and the process assignment are copied raw. Nothing is caught here, so any exception
 * from the translation reaches the caller.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * The Class DeactivateUserFormatter.
 */
public class DeactivateUserFormatter extends Formatter {

	/** The Constant log. */
	public static Logger log = Logger.getLogger(DeactivateUserFormatter.class);

	@Override
	public LinkedHashMap<String,String> format(HashMap<String,String> map) {
		String isScheduledDeactivation = map.get("isScheduledDeactivation");
		String deactivatedUsername = map.get("deactivatedUsername");
		String delegationUser = map.get("delegationUser");
		String notificationUser = map.get("notificationUser");
		String viewUser = map.get("viewUser");
		String reportUser = map.get("reportUser");
		// The input key is read exactly as otherAcitivitiesUser. It must match the key the
		// producer writes, whatever the local variable is called.
		String otherActivitiesUser = map.get("otherAcitivitiesUser");
		String skipSubstitutions = map.get("skipSubstitutions");
		String skipNotifications = map.get("skipNotifications");
		String processAssignment = map.get("processAssignment");
		// The locale comes from LocaleContextHolder, the one bound to the current thread, so the
		// flag is translated for the user making the request.
		Locale locale = LocaleContextHolder.getLocale();
		LinkedHashMap<String,String> formattedMap = new LinkedHashMap<String,String>();
		formattedMap.put(AuditParamsNames.IS_SCHEDULED_DEACTIVATION.toString(), translateBooleanValue(isScheduledDeactivation, locale));
		formattedMap.put(AuditParamsNames.DEACTIVATED_USERNAME.toString(), deactivatedUsername);
		formattedMap.put(AuditParamsNames.DELEGATION_USER.toString(), delegationUser);
		formattedMap.put(AuditParamsNames.NOTIFICATION_USER.toString(), notificationUser);
		formattedMap.put(AuditParamsNames.VIEW_USER.toString(), viewUser);
		formattedMap.put(AuditParamsNames.REPORT_USER.toString(), reportUser);
		formattedMap.put(AuditParamsNames.OTHER_ACTIVITIES_USER.toString(), otherActivitiesUser);
		// Unlike the scheduled flag, the two skip flags are stored untranslated.
		formattedMap.put(AuditParamsNames.DEACTIVATION_SKIP_SUBSTITUTIONS.toString(), skipSubstitutions);
		formattedMap.put(AuditParamsNames.DEACTIVATION_SKIP_NOTIFICATIONS.toString(), skipNotifications);
		formattedMap.put(AuditParamsNames.PROCESS_ASSIGNMENT.toString(), processAssignment);
		return formattedMap;
	}

}
