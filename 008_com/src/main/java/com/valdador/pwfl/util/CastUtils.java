/*
 * Tells whether a string parses as the given numeric type, boxed or primitive, by calling the
 * matching wrapper's parse method and catching NumberFormatException.
 */
package com.valdador.pwfl.util;

/**
 * Class gathering methods for checking whether strings can be cast to different types.
 * 
 *
 */
public class CastUtils {
	
	public static boolean isParseableToType(String sTest, Class<?> cType)
			throws NullPointerException {
		// Each branch accepts both the wrapper class and its primitive, for example Long.class and
		// long; a null cType throws NullPointerException here.
		if ((cType.equals(Long.class)) || (cType.equals(Long.TYPE))) {
			try {
				Long.parseLong(sTest);
				return true;
			} catch (NumberFormatException nfe) {
				return false;
			}
		} else if ((cType.equals(Integer.class)) || (cType.equals(Integer.TYPE))) {
			try {
				// Range is checked too: "3000000000" parses as a long but fails here, so the
				// result is false.
				Integer.parseInt(sTest);
				return true;
			} catch (NumberFormatException nfe) {
				return false;
			}
		} else if ((cType.equals(Double.class)) || (cType.equals(Double.TYPE))) {
			try {
				Double.parseDouble(sTest);
				return true;
			} catch (NumberFormatException nfe) {
				return false;
			}
		} else if ((cType.equals(Float.class)) || (cType.equals(Float.TYPE))) {
			try {
				Float.parseFloat(sTest);
				return true;
			} catch (NumberFormatException nfe) {
				return false;
			}
		} else if ((cType.equals(Short.class)) || (cType.equals(Short.TYPE))) {
			try {
				Short.parseShort(sTest);
				return true;
			} catch (NumberFormatException nfe) {
				return false;
			}
		} else if ((cType.equals(Byte.class)) || (cType.equals(Byte.TYPE))) {
			try {
				Byte.parseByte(sTest);
				return true;
			} catch (NumberFormatException nfe) {
				return false;
			}
		} else if ((cType.equals(Boolean.class)) || (cType.equals(Boolean.TYPE))
				|| (cType.equals(String.class))) {
			// Boolean and String answer true for any string without parsing it.
			return true;
		} else {
			// Any other type, such as Character, yields false.
			return false;
		}
	}

}
