/*
 * Pairs each alignment with its lowercase string and looks it up by exact match; null or unknown
 * strings return null, so callers must check the result.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum Align {
	TOP("top"),
	MIDDLE("middle"),
	STRETCH("stretch"),
	STRETCHMAX("stretchmax"),
	CENTER("center");

	private String name;

	Align(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static Align getByName(String name) {
		if (name == null) {
			return null;
		}
		for (Align align : Align.values()) {
			if (align.getName().compareTo(name) == 0) {
				return align;
			}
		}
		return null;
	}
}
