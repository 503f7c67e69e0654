/*
 * Resolves an option by exact constant name; anything else, null included, yields UNSUPPORTED.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum DtConfType {
	DT_HIDDEN,
	READONLY,
	UNSUPPORTED;
	
	public static DtConfType getDtConfType(String optionName) {
		try {
			return DtConfType.valueOf(optionName);
		} catch (Exception e) {
			return DtConfType.UNSUPPORTED;
		}
	}
}
