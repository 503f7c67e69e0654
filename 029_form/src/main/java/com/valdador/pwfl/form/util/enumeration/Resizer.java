/*
 * Maps resize-handle direction codes such as "nw" or "all" to constants by exact, case-sensitive
 * match.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum Resizer {

	N("n"), S("s"), E("e"), W("w"), NW("nw"), SW("sw"), SE("se"), NE("ne"), ALL(
			"all");

	private String name;

	private Resizer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null or unmatched input returns null rather than a default, so callers must check.
	 */
	public static Resizer getByName(String name) {
		if (name == null) {
			return null;
		}
		for (Resizer resizer : values()) {
			if (resizer.getName().compareTo(name) == 0) {
				return resizer;
			}
		}
		return null;
	}

}
