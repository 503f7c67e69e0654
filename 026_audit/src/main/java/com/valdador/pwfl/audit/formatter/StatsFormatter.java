/*
 * Builds the display map for a statistics report audit entry: date range, report type name and,
 * for periodic user statistics only, the period granularity. Raw type codes are matched
 * case-insensitively and replaced by localized messages, and unmatched codes pass through
 * unchanged. Exceptions inside the try block are logged and yield an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.support.MessageSourceAccessor;

public class StatsFormatter extends Formatter {

	public static Logger log = Logger.getLogger(StatsFormatter.class);
	
	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> auditParams) {
		// Fetched before the try block, so a failure here reaches the caller instead of producing
		// an empty map.
		MessageSourceAccessor messageAccessor = MessageHelper.getInstance().getMessageSourceAccessor();
		try {
			String statTypeName = auditParams.get(statTypeKey);
			String userStatDayTypeName = auditParams.get(userStatDayTypeKey);
			// Set only for the "userStatDay" code. It gates whether the period type is added at
			// all, so "userStatDayPerProc" gets no period entry.
			boolean bUsageUserStatDayType = false;
			if (!StringUtils.isBlank(statTypeName)) {
				// Matching ignores case, so "USERSTAT" also matches. An unrecognized code such as
				// "custom" is kept as given and shown raw.
				if (statTypeName.equalsIgnoreCase("userStat")) {
					statTypeName = messageAccessor.getMessage("Statystyka_uzytkownikow");
				} else if (statTypeName.equalsIgnoreCase("userStatPerProcess")) {
					statTypeName = messageAccessor.getMessage("Statystyka_uzytkownikow_w_podziale_na_procesy");
				} else if (statTypeName.equalsIgnoreCase("userStatDay")) {
					statTypeName = messageAccessor.getMessage("Statystyka_okresowa_uzytkownikow");
					bUsageUserStatDayType = true;
				} else if (statTypeName.equalsIgnoreCase("userStatDayPerProc")) {
					statTypeName = messageAccessor.getMessage("Statystyka_okresowa_uzytkownikow_w_przedziale_na_procesy_i_zadania");
				} else if (statTypeName.equalsIgnoreCase("procStat")) {
					statTypeName = messageAccessor.getMessage("Statystyka_procesow");
				} else if (statTypeName.equalsIgnoreCase("procStatPerTask")) {
					statTypeName = messageAccessor.getMessage("Statystyka_zadan_w_procesach");
				} else if (statTypeName.equalsIgnoreCase("fullStat")) {
					statTypeName = messageAccessor.getMessage("Pelna_statystyka");
				}
			}
			
			LinkedHashMap<String, String> formatedMap = new LinkedHashMap<String, String>();
			// Dates are copied unformatted. All three keys are always inserted, with null values
			// when the input lacks them.
			formatedMap.put(AuditParamsNames.DATE_FROM.toString(), auditParams.get(startDateKey));
			formatedMap.put(AuditParamsNames.DATE_TO.toString(), auditParams.get(endDateKey));
			formatedMap.put(AuditParamsNames.STAT_TYPE_NAME.toString(), statTypeName);
			
			// For example, statType "userStatDay" with userStatDayType "week" adds the localized
			// "Tygodniowa" message. An unknown period such as "quarter" is shown as given.
			if (bUsageUserStatDayType && !StringUtils.isBlank(userStatDayTypeName)) {
				if (userStatDayTypeName.equalsIgnoreCase("day")) {
					userStatDayTypeName = messageAccessor.getMessage("Dzienna");
				} else if (userStatDayTypeName.equalsIgnoreCase("week")) {
					userStatDayTypeName = messageAccessor.getMessage("Tygodniowa");
				} else if (userStatDayTypeName.equalsIgnoreCase("month")) {
					userStatDayTypeName = messageAccessor.getMessage("Miesieczna");
				} else if (userStatDayTypeName.equalsIgnoreCase("year")) {
					userStatDayTypeName = messageAccessor.getMessage("Roczna");
				}
				formatedMap.put(AuditParamsNames.USER_STAT_DAY_TYPE_NAME.toString(), userStatDayTypeName);
			}
			
			
			return formatedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new LinkedHashMap<String, String>();
		}
	}

	/**
	 * Raw input keys. They must match the incoming map's keys exactly, case included.
	 */
	private final String startDateKey = "startDate";
	private final String endDateKey = "endDate";
	private final String statTypeKey = "statType";
	private final String userStatDayTypeKey = "userStatDayType";

}
