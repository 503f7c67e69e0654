/*
 * Maps next and prev to constants; null or unmatched strings fall back to NEXT, so getByName never
 * returns null.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum CollapseTarget {
	NEXT("next"),
	PREV("prev");

	private String name;

	CollapseTarget(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static CollapseTarget getByName(String name) {
		if (name == null) {
			return NEXT;
		}
		for (CollapseTarget collapseTarget : CollapseTarget.values()) {
			if (collapseTarget.getName().compareTo(name) == 0) {
				return collapseTarget;
			}
		}
		return NEXT;
	}
}
