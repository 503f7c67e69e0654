/*
 * Builds the display map for an audit entry that records a change of replacement type. It holds
 * the process name and the type change, written as "old > new" with both types replaced by
 * localized messages. Failures are logged and yield an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.talrarex.i18n.I18Nxpdl;
import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

public class ChangeReplacementVariableTypeFormatter extends Formatter{

	private static final Logger log = LoggerFactory.getLogger(ChangeReplacementVariableTypeFormatter.class);
	
	private final String processDefIdKey = "processDefId";
	private final String replacementType = "replacementType";
	private final String oldReplacementType = "oldReplacementType";
	
	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> unformatedMap) {
		try {
			String processDefId = unformatedMap.get(processDefIdKey);
			Locale locale = LocaleContextHolder.getLocale();
			I18Nxpdl xpdl = new I18Nxpdl(locale);
			LinkedHashMap<String, String> formatedMap = new LinkedHashMap<String, String>();
			
			// defaultString turns a missing old type into "", which marks a first assignment with
			// no previous type.
			String oldVal = StringUtils.defaultString(unformatedMap.get(oldReplacementType));
			String newVal = unformatedMap.get(replacementType);
			
			// Only a non-empty old type is looked up, so no message key ending in a bare dot is
			// ever built.
			if (!oldVal.isEmpty()) {
				oldVal = MessageHelper.getMessage("changeuser.replacement.type." + oldVal.toLowerCase());
			}
			// newVal has no default, so a missing replacementType throws a NullPointerException
			// here and the catch returns an empty map.
			newVal = MessageHelper.getMessage("changeuser.replacement.type." + newVal.toLowerCase());
			
			// Example: old absent and new "USER" looks up "changeuser.replacement.type.user" and
			// gives " > " followed by that label, with an empty left side.
			String finalVal = String.format("%s > %s", oldVal, newVal);
			formatedMap.put(AuditParamsNames.PROCESS_NAME.toString(), this.getProcessName(processDefId, xpdl));
			formatedMap.put(AuditParamsNames.REPLACEMENT_TYPE.toString(), finalVal);
			
			return formatedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return new LinkedHashMap<>();
	}

}
