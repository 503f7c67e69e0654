package com.talrarex.util.workflowData;

import java.util.LinkedHashMap;
import java.util.Map;

import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

/**
 * Helpers for XPDL data.
 */
public final class XpdlTools {

	/**
	 * The web application's directory, set at startup.
	 */
	public static String basePath;

	private XpdlTools() {
	}

	/**
	 * An extended attribute value of "key=value" lines as a map, in line order; a line without
	 * "=" maps to an empty value.
	 */
	public static Map<String, String> parseExtendedAttributeValueToMap(String value) {
		Map<String, String> map = new LinkedHashMap<>();
		if (value == null) {
			return map;
		}
		for (String line : value.split("\\r?\\n")) {
			if (line.isBlank()) {
				continue;
			}
			int eq = line.indexOf('=');
			map.put((eq < 0 ? line : line.substring(0, eq)).trim(), eq < 0 ? "" : line.substring(eq + 1).trim());
		}
		return map;
	}


	/**
	 * The values of the extended attributes with the given names, by name; a name the collection
	 * lacks is not in the map.
	 */
	public static Map<String, String> parseExtendedAttributesToMap(String[] names, ExtendedAttributes extendedAttributes) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String name : names) {
			ExtendedAttribute attribute = extendedAttributes.getFirstExtendedAttributeForName(name);
			if (attribute != null) {
				map.put(name, attribute.getVValue());
			}
		}
		return map;
	}
}
