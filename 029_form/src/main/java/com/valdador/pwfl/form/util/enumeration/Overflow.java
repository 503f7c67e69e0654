/*
 * Maps CSS-style overflow strings to constants; getByName matches exactly and returns HIDDEN for
 * null or unrecognised values such as "visible".
 */
package com.valdador.pwfl.form.util.enumeration;

import org.apache.commons.lang3.StringUtils;

public enum Overflow {
	HIDDEN ("hidden"), AUTO ("auto"), SCROLL ("scroll");

	private String name;

	Overflow(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static Overflow getByName(String name) {
		for (Overflow alignment : Overflow.values()) {
			if (StringUtils.equals(alignment.getName(), name)) {
				return alignment;
			}
		}
		return HIDDEN;
	}
}
