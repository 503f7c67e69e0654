/*
 * Passes every raw parameter through unchanged except the update type, whose value is used as a
 * message key and replaced by its translation.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringUtils;

public class PluginUpdateFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		String updateTypeKey = AuditParamsNames.UPDATE_TYPE.toString();
		// remove alters the caller's map. The translated type is put back last, so it follows all
		// other entries, and it is left out when blank.
		String updateType = map.remove(updateTypeKey);
		LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>(map);
		if (StringUtils.isNotBlank(updateType)) {
			formattedMap.put(updateTypeKey, MessageHelper.getMessage(updateType));
		}
		return formattedMap;
	}
}
