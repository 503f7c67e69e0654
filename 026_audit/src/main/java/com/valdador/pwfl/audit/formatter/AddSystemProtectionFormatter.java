/*
 * Builds the audit map for granting a system-module permission to a user or group. The format
 * method resolves the user's real name, turns the group flag into a message key, and replaces
 * known module identifiers with translated names. Any exception is logged, and an empty map is
 * returned.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.audit.util.AuditTools;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;

public class AddSystemProtectionFormatter extends Formatter {
	
	public static Logger log = Logger.getLogger(AddSystemProtectionFormatter.class);
	
	// Map keys
	private final String userIdKey = "userName";
	private final String isGroupKey = "isGroup";
	private final String moduleIdKey = "systemModule";
	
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
			String isGroup = map.get(isGroupKey);
			String moduleId = map.get(moduleIdKey);
			
			// A blank or missing flag defaults to "FALSE", so the message key below always has a
			// suffix.
			if (StringUtils.isBlank(isGroup)) {
				isGroup = "FALSE";
			}
			
			Locale locale = LocaleContextHolder.getLocale();
			
			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
			
			formattedMap.put(AuditParamsNames.USER_NAME.toString(), AuditTools.getUserRealName(userId));
			formattedMap.put(AuditParamsNames.IS_GROUP.toString(),
					MessageHelper.getOptionalMessage("AUDIT_PARAM_VALUE_" + isGroup.toUpperCase(), locale));
			// A missing module id reaches the switch as null, which throws, and the catch block
			// then returns an empty map.
			formattedMap.put(AuditParamsNames.SYSTEM_MODULE_NAME.toString(), getTranslatedModuleName(moduleId));
			
			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new LinkedHashMap<>();
		}
	}
	
	/**
	 * Translates the system module name.
	 * 
	 * @param moduleName Module name
	 * @return Readable module name
	 */
	private String getTranslatedModuleName(String moduleName) {
		// Matching is exact and case sensitive, so "system.plugins" and "System.Plugins" are
		// different cases; any unlisted identifier is returned unchanged.
		switch (moduleName) {
			case "System":
				return MessageHelper.getMessage("System");
			case "System.Admin":
				return MessageHelper.getMessage("Administracja");
			case "System.Archive":
				return MessageHelper.getMessage("Archiwum");
			case "System.Archive.DocClasses":
				return MessageHelper.getMessage("Klasy_dokumentow");
			case "System.Archive.Links":
				return MessageHelper.getMessage("Zestawy_dokumentow");
			case "System.Workflow":
				return MessageHelper.getMessage("Obieg_dokumentow");
			case "System.Workflow.Processes.create":
				return MessageHelper.getMessage("Tworzenie_procesow");
			case "System.Workflow.Tasks":
				return MessageHelper.getMessage("Zadania");
			case "System.Workflow.Calendar":
				return MessageHelper.getMessage("Kalendarz");
			case "System.Workflow.Processes.view":
				return MessageHelper.getMessage("Wyszukiwanie_procesow");
			case "System.Workflow.Processes.stats":
				return MessageHelper.getMessage("Statystyki_procesow");
			case "System.Workflow.Processes.history":
				return MessageHelper.getMessage("History");
			case "System.Reports":
				return MessageHelper.getMessage("Raporty");
			case "System.UserAccount":
				return MessageHelper.getMessage("Konto_uzytkownika");
			case "system.plugins":
				return MessageHelper.getMessage("Moduly");
			case "System.Views":
				return MessageHelper.getMessage("Widoki");
			case "hidesystemdashboard":
				return MessageHelper.getMessage("Ukryj_pulpit_systemowy");
			default:
				return moduleName;
		}
	}
}
