package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

/**
 * Records a document link's id, name, description and icon. Every value except the id goes through
 * getCustomName.
 */
@Slf4j
public class BaseLinkFormatter extends Formatter {

	// Map keys
	private final String linkIdKey = "linkId";
	private final String linkNameKey = "linkName";
	private final String linkDescrKey = "linkDescr";
	private final String iconKey = "icon";
	private final String iconColorKey = "iconColor";

	/**
	 * Maps the data provided by a method into a Map that is already structured for
	 * future saving in the database
	 * 
	 * @param map Map with the provided data
	 * @return the same, but structured Map
	 */
	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// Missing keys are passed on as null. Any exception, including one from getCustomName,
		// yields an empty map.
		try {
			String linkId = map.get(linkIdKey);
			String linkName = map.get(linkNameKey);
			String linkDescr = map.get(linkDescrKey);
			String iconName = map.get(iconKey);
			String iconColor = map.get(iconColorKey);

			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
			formattedMap.put(AuditParamsNames.LINK_ID.toString(), linkId);
			formattedMap.put(AuditParamsNames.LINK_NAME.toString(), getCustomName(linkName));
			formattedMap.put(AuditParamsNames.LINKDESCR.toString(), getCustomName(linkDescr));
			// These entries are keyed by the enum constant's name(), unlike the toString() keys
			// above.
			formattedMap.put(AuditParamsNames.ICON.name(), getCustomName(iconName));
			formattedMap.put(AuditParamsNames.ICON_COLOR.name(), getCustomName(iconColor));
			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new LinkedHashMap<>();
		}
	}

}
