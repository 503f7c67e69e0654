package com.valdador.pwfl.workflow.variable.type;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

/**
 * Reads the extended attributes of an XPDL element by name; the first attribute of a name counts.
 */
public final class ExtAttrUtils {

	private ExtAttrUtils() {
	}

	/**
	 * The value of the first attribute of that name, or null when there is none.
	 */
	public static String getExtAttrValue(ExtendedAttributes extAttrs, String name) {
		ExtendedAttribute attribute = extAttrs != null ? extAttrs.getFirstExtendedAttributeForName(name) : null;
		return attribute != null ? attribute.getVValue() : null;
	}

	public static boolean hasExtAttr(ExtendedAttributes extAttrs, String name) {
		return extAttrs != null && extAttrs.getFirstExtendedAttributeForName(name) != null;
	}

	/**
	 * True when the attribute is there with this value, ignoring case.
	 */
	public static boolean hasExtAttr(ExtendedAttributes extAttrs, String name, String value) {
		return hasExtAttr(extAttrs, name) && StringUtils.equalsIgnoreCase(getExtAttrValue(extAttrs, name), value);
	}

	public static boolean hasExtAttr(ExtendedAttributes extAttrs, String name, Boolean value) {
		return hasExtAttr(extAttrs, name, String.valueOf(value));
	}

}
