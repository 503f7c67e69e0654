/*
 * Base audit formatter. Its default format copies the parameter map unchanged, and its protected
 * helpers let subclasses turn stored raw values into display text. Many helpers accept either a
 * single value or a change written as "old;new". They split on ";", render the first two parts and
 * join them with " > ". Translation goes through MessageHelper for a locale, through I18NCustom
 * for custom names, or through XPDL lookups via XpdlPackageManager. When a lookup returns its own
 * key unchanged, that counts as no translation and the definition name or id is used instead.
 * Several helpers read the locale from LocaleContextHolder themselves, so their output depends on
 * the calling thread's locale.
 */
package com.valdador.pwfl.audit.formatter;

import com.talrarex.i18n.I18NCustom;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.archive.DocumentDetachProtectionTypes;
import com.valdador.pwfl.audit.form.FormatterHandler;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Used directly, it passes parameters through untouched; subclasses override format and combine
 * the helpers below.
 */
public class Formatter implements FormatterHandler{

	public Formatter() {
	
	}

	/**
	 * The copy follows HashMap iteration order, so the row order is not defined, unlike the
	 * subclasses' explicit ordering.
	 */
	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		return new LinkedHashMap<String, String>(map);
	}
	
	/**
	 * Treats the literal text "null" in any letter case as missing, so both null and "NULL" become
	 * "".
	 */
	protected String ensureTextValueNotNull(String value) {
		if(value == null || value.equalsIgnoreCase("null")) {
			return "";
		}
		return value;
	}
	
	protected String translateIndexType(String type, Locale locale) {
		// The limit -1 keeps trailing empty parts, so "integer;" splits into two and renders as
		// the integer message, then " > ", then "". Parts after the second are ignored.
		if(StringUtils.isNotBlank(type) && type.split(";", -1).length > 1) {
			String[] types = type.split(";", -1);
			return translateIndexTypeName(types[0], locale) + " > " + translateIndexTypeName(types[1], locale);
		}
		return translateIndexTypeName(type, locale);
	}
	
	/**
	 * Known type codes map to fixed message keys. Any other value, including null and "", is
	 * returned as it is.
	 */
	protected String translateIndexTypeName(String type, Locale locale) {
		if(StringUtils.equals(type, "integer"))
		{
			return MessageHelper.getMessage("Calkowity", locale);
		}
		else if(StringUtils.equals(type, "float"))
		{
			return MessageHelper.getMessage("Zmiennoprzecinkowy", locale);
		}
		else if(StringUtils.equals(type, "string"))
		{
			return MessageHelper.getMessage("Tekstowy", locale);
		}
		else if(StringUtils.equals(type, "date"))
		{
			return MessageHelper.getMessage("Data", locale);
		}
		else if(StringUtils.equals(type, "list"))
		{
			return MessageHelper.getMessage("Lista_wartosci", locale);
		}
		else if(StringUtils.equals(type, "boolean"))
		{
			return MessageHelper.getMessage("Logiczny", locale);
		}
		return type;
	}
	
	protected String translateRightLevel(String rightLevel, Locale locale) {
		if(StringUtils.isNotBlank(rightLevel) && rightLevel.split(";", -1).length > 1) {
			String[] types = rightLevel.split(";", -1);
			return translateRightLevelName(types[0], locale) + " > " + translateRightLevelName(types[1], locale);
		}
		return translateRightLevelName(rightLevel, locale);
	}
	
	/**
	 * Unlike the index-type version, an unknown, blank or null level is not passed through; it
	 * falls to the "Brak" message key.
	 */
	protected String translateRightLevelName(String rightLevel, Locale locale) {
		if (StringUtils.equals(rightLevel, "read")) {
			return MessageHelper.getMessage("Odczyt", locale);
		} else if (StringUtils.equals(rightLevel, "modify")) {
			return MessageHelper.getMessage("Modyfikacja", locale);
		} else if (StringUtils.equals(rightLevel, "delete")) {
			return MessageHelper.getMessage("Usuwanie", locale);
		} else {
			return MessageHelper.getMessage("Brak", locale);
		}
	}
	
	protected String translateDocumentDetachProtectionType(String documentDetach, Locale locale) {
		if(StringUtils.isNotBlank(documentDetach) && documentDetach.split(";", -1).length > 1) {
			String[] types = documentDetach.split(";", -1);
			return translateDocumentDetachProtectionTypeName(types[0], locale) + " > " + translateDocumentDetachProtectionTypeName(types[1], locale);
		}
		return translateDocumentDetachProtectionTypeName(documentDetach, locale);
		
	}
	
	/**
	 * The constant is on the left of equals, so a null value reaches the "Default" message instead
	 * of throwing.
	 */
	protected String translateDocumentDetachProtectionTypeName(String documentDetach, Locale locale) {
		if(DocumentDetachProtectionTypes.ONLY_ADDED_HERE.getType().equals(documentDetach)) {
			return MessageHelper.getMessage("Added_here", locale);
		} else if (DocumentDetachProtectionTypes.ALWAYS.getType().equals(documentDetach)) {
			return MessageHelper.getMessage("Always", locale);
		} else {
			return MessageHelper.getMessage("Default", locale);
		}
	}
	
	/**
	 * This only checks for null, not blank, so ";" still splits into two empty sides and renders
	 * FALSE > FALSE. For example, "true;off" gives the TRUE message, " > ", then the FALSE
	 * message, using keys AUDIT_PARAM_VALUE_TRUE and AUDIT_PARAM_VALUE_FALSE.
	 */
	protected String translateBooleanValue(String value, Locale locale) {
		if(value != null && value.split(";", -1).length > 1) {
			String[] changedValues = value.split(";", -1);
			String oldValue = getBooleanValue(changedValues[0]);
			String newValue = getBooleanValue(changedValues[1]);
			return MessageHelper.getMessage("AUDIT_PARAM_VALUE_".concat(oldValue.toUpperCase()), locale) + " > " + MessageHelper.getMessage("AUDIT_PARAM_VALUE_".concat(newValue.toUpperCase()), locale);
		}
		return MessageHelper.getMessage("AUDIT_PARAM_VALUE_".concat(getBooleanValue(value).toUpperCase()), locale);
	}
	
	/**
	 * Only blank, "null", "off" and "false" (ignoring case) count as false. Every other text,
	 * including "0" or "no", yields "TRUE".
	 */
	protected String getBooleanValue(String value) {
		if(StringUtils.isBlank(value)) {
			return "FALSE";
		}
		if(!"null".equalsIgnoreCase(value) && !"off".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
			return "TRUE";
		}
		return "FALSE";
	}
	
	/**
	 * Each side of an "old;new" change is looked up separately in the custom translations.
	 */
	protected String translateCustomName(String value, I18NCustom customI18N) {
		if(StringUtils.isNotBlank(value) && value.split(";", -1).length > 1) {
			String[] values = value.split(";", -1);
			return customI18N.getString(values[0]) + " > " + customI18N.getString(values[1]);
		}
		return customI18N.getString(value);
	}
	
	/**
	 * Package-private static form. It splits a change into sides first, then splits each side on "
	 * - ".
	 */
	static String buildSymbolAndNameChange(String value, I18NCustom customI18N) {
		if(StringUtils.isNotBlank(value) && value.split(";", -1).length > 1) {
			String[] values = value.split(";", -1);
			return buildSymbolAndName(values[0], customI18N) + " > " + buildSymbolAndName(values[1], customI18N);
		}
		return buildSymbolAndName(value, customI18N);
	}
	
	/**
	 * "S1 - Name" translates both pieces and rejoins them with " - ". A value without that
	 * separator, or a blank one, is returned untranslated.
	 */
	static String buildSymbolAndName(String value, I18NCustom customI18N) {
		if(StringUtils.isNotBlank(value)) {
			String[] values = value.split(" - ", -1);
			if(values != null && values.length > 1) {
				return customI18N.getString(values[0]) + " - " + customI18N.getString(values[1]);
			}
		}
		return value;
	}
	
	/**
	 * If the XPDL translation comes back equal to its own key, nothing was found and the process
	 * definition's name is used. An unknown package returns the id itself.
	 */
	protected String getProcessName(String processDefId, I18Nxpdl xpdl) {
		org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(processDefId);
		if (pack != null) {
			WorkflowProcess wp = pack.getWorkflowProcess(processDefId);
			String key = XpdlKey.forPackage(pack.getId()).forProcess(processDefId).getKey();
			String processName = xpdl.getString(key);
			if(key.equals(processName)) {
				return wp.getName();
			} else {
				return processName;
			}
		}
		else {
			return processDefId;
		}
	}
	
	/**
	 * When there is no translation, the process's activities are scanned for a matching id. If no
	 * activity matches, the id is returned.
	 */
	protected String getActivityName(String processDefId, String activityDefId, I18Nxpdl xpdl) {
		org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(processDefId);
		if (pack != null) {
			String key = XpdlKey.forPackage(pack.getId()).forProcess(processDefId).forActivity(activityDefId).getKey();
			String activityName = xpdl.getString(key);
			if(key.equals(activityName)) {
				WorkflowProcess wp = pack.getWorkflowProcess(processDefId);
				List<Activity> activities = wp.getActivities().toElements();
				Optional<Activity> activity = activities.stream().filter(wpActivity -> wpActivity.getId().equals(activityDefId)).findFirst();
				return activity.isPresent() ? activity.get().getName() : activityDefId;
			} else {
				return activityName;
			}
		}
		else {
			return activityDefId;
		}
	}
	
	/**
	 * Without a limit, split drops trailing empty parts. So "abc;" and a plain "abc" both give
	 * "abc > ", ";" gives no parts and so "", and ";new" gives " > new". A third part is ignored.
	 */
	protected String formatTextValueChange(String changeString) {
		if(StringUtils.isNotBlank(changeString)) {
			String[] separatedValues = changeString.split(";");
			if (separatedValues.length == 0)
				return "";
			else if (separatedValues.length == 1)
				return separatedValues[0] + " > ";
			else
				return String.format("%s > %s", separatedValues[0], separatedValues[1]);
		}
		return "";
	}

	/**
	 * A name an administrator gave (or its change "old;new"), in the current locale's custom
	 * translations; a blank value as it is.
	 */
	protected String getCustomName(String value) {
		// Blank input, including null, is returned unchanged before any translation object is
		// built.
		if (StringUtils.isBlank(value)) {
			return value;
		}
		return translateCustomName(value, new I18NCustom(LocaleContextHolder.getLocale()));
	}

	/**
	 * Uses the custom translations for the calling thread's locale.
	 */
	protected String buildSymbolAndNameChange(String value) {
		return buildSymbolAndNameChange(value, new I18NCustom(LocaleContextHolder.getLocale()));
	}

	/**
	 * As formatTextValueChange, with each side passed through {@code translation}.
	 */
	protected String formatTextValueChange(String changeString, Function<String, String> translation) {
		// Same split rules as the one-argument version. The translation runs only on the sides
		// that survive the split, and it never runs for blank input.
		if (StringUtils.isBlank(changeString)) {
			return "";
		}
		String[] separatedValues = changeString.split(";");
		if (separatedValues.length == 0) {
			return "";
		} else if (separatedValues.length == 1) {
			return translation.apply(separatedValues[0]) + " > ";
		}
		return String.format("%s > %s", translation.apply(separatedValues[0]), translation.apply(separatedValues[1]));
	}

	protected String translatePlanMode(String planMode) {
		// The raw plan mode value is used directly as the message key for the current locale.
		return MessageHelper.getOptionalMessage(planMode, LocaleContextHolder.getLocale());
	}

	/**
	 * The kind of user information a replacement variable takes, by the message key the replacement
	 * screens use.
	 */
	protected String translateUserInfoType(String userInfoType) {
		// Blank input is returned unchanged. Otherwise the value is lower-cased into the key, so
		// "EMAIL" looks up "changeuser.replacement.type.email".
		if (StringUtils.isBlank(userInfoType)) {
			return userInfoType;
		}
		return MessageHelper.getMessage("changeuser.replacement.type." + userInfoType.toLowerCase());
	}

	/**
	 * A process variable's name in the current locale, else its id.
	 */
	protected String translateReplacementVariableName(String processDefId, String variableId) {
		// Without a package for the process, or without a variable id, the id itself (possibly
		// null) is returned.
		org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(processDefId);
		if (pack == null || variableId == null) {
			return variableId;
		}
		String key = XpdlKey.forPackage(pack.getId()).forProcess(processDefId).forDataField(variableId).getKey();
		String name = new I18Nxpdl(LocaleContextHolder.getLocale()).getString(key);
		// A lookup that returns its own key means no translation exists, so the raw variable id is
		// shown instead.
		return key.equals(name) ? variableId : name;
	}
}
