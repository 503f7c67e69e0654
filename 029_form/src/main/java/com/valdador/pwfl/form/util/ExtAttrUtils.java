/*
 * Static helpers that find the first extended attribute with a given name, then test it,
 * optionally against an expected value, or return its value.
 */
package com.valdador.pwfl.form.util;

import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

public class ExtAttrUtils {

	private ExtAttrUtils() {
	}

	public static boolean hasExtAttr(ExtendedAttributes extAttrs, String extAttrName) {
		// A typed null selects the String overload; a bare null would be ambiguous with the
		// Boolean one.
		String extAttrValue = null;
		return hasExtAttr(extAttrs, extAttrName, extAttrValue);
	}

	public static boolean hasExtAttr(ExtendedAttributes extAttrs, String extAttrName,
			String extAttrValue) {
		
		ExtendedAttribute extAttr = extAttrs.getFirstExtendedAttributeForName(extAttrName);
		
		if (extAttr != null) {
			// A null expected value checks presence only; otherwise the match ignores case, so a
			// stored "TRUE" matches "true".
			if (extAttrValue == null ||
					extAttr.getVValue().equalsIgnoreCase(extAttrValue)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean hasExtAttr(ExtendedAttributes extAttrs, String extAttrName,
			Boolean extAttrValue) {
		// Needs a non-null Boolean; Boolean.TRUE becomes "true" and is compared
		// case-insensitively.
		return hasExtAttr(extAttrs, extAttrName, extAttrValue.toString());
	}
	
	public static String getExtAttrValue(ExtendedAttributes extAttrs, String extAttrName) {
		ExtendedAttribute extAttr = extAttrs.getFirstExtendedAttributeForName(extAttrName);
		if (extAttr != null) {
			return extAttr.getVValue();
		}
		
		return null;
	}
}
