/*
 * Maps start, center and end to constants; null or unmatched input falls back to START, so
 * getByName never returns null.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum Pack {
	START("start"),
	CENTER("center"),
	END("end");

	private String name;

	Pack(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static Pack getByName(String name) {
		if (name == null) {
			return START;
		}
		for (Pack pack : Pack.values()) {
			if (pack.getName().compareTo(name) == 0) {
				return pack;
			}
		}
		return START;
	}
}
