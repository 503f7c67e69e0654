/*
 * Separators for extended attribute text: a newline between entries and = inside one attribute.
 */
package com.valdador.pwfl.form.constant;

public final class ExtAttrConfig {
	
	public static final String VALUE_SPLIT_SIGN = "\n";
	public static final String ONE_ATTR_SPLIT_SIGN = "=";	
	
	private ExtAttrConfig() {		
	}
}
