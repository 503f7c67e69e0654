/*
 * Formats a change of a process's replacement type as "old > new". Both types are turned into
 * translated messages, and the process name is resolved for the current locale. Types are looked
 * up under message keys "changeuser.replacement.type." plus the lowercased type. Any failure,
 * including a missing key, is logged and yields an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.talrarex.i18n.I18Nxpdl;
import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

public class ChangeReplacementVariableTypeFormatter extends Formatter {

	/**
	 * The Constant log.
	 */
	private static final Logger log = LoggerFactory.getLogger(ChangeReplacementVariableTypeFormatter.class);
	
	/**
	 * The process def id key.
	 */
	private final String processDefIdKey = "processDefId";
	
	/**
	 * The replacement type key.
	 */
	private final String replacementTypeKey = "replacementType";
	
	/**
	 * The old replacement type key.
	 */
	private final String oldReplacementTypeKey = "oldReplacementType";
	
	
	/* (non-Javadoc)
	 * @see com.valdador.pwfl.audit.formatter.Formatter#format(java.util.HashMap)
	 */
	@Override
	public LinkedHashMap<String,String> format(HashMap<String,String> map){
		try{ 
			String processDefId = map.get(processDefIdKey);
			// An I18Nxpdl is built for each call from the locale bound to the current thread, so
			// the process name follows the requesting user's locale.
			I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
			String oldReplacement = map.get(oldReplacementTypeKey); 
			String newReplacement = map.get(replacementTypeKey);   
			// An empty old type is kept as an empty string, so a first assignment shows as " > "
			// followed by the new type's message. A null old type throws here and ends in the
			// empty map.
			if(!oldReplacement.isEmpty()) {
				oldReplacement = MessageHelper.getMessage("changeuser.replacement.type." + oldReplacement.toLowerCase());
			}
			// The new type is not checked, so a missing replacementType throws and the catch
			// returns an empty map.
			newReplacement = MessageHelper.getMessage("changeuser.replacement.type." + newReplacement.toLowerCase());
			String formattedReplacementType = String.format("%s > %s", oldReplacement, newReplacement);
			formattedMap.put(AuditParamsNames.PROCESS_NAME.toString(), getProcessName(processDefId, xpdl));
			formattedMap.put(AuditParamsNames.REPLACEMENT_TYPE.toString(), formattedReplacementType);
			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new LinkedHashMap<String, String>();
		}
	}
}
