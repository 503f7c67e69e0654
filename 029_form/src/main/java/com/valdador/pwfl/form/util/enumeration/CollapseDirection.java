/*
 * Maps the four collapse sides to lowercase strings; the exact lookup gives null for null or
 * unknown input.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum CollapseDirection {
	TOP("top"),
	BOTTOM("bottom"),
	LEFT("left"),
	RIGHT("right");

	private String name;

	CollapseDirection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static CollapseDirection getByName(String name) {
		// Null is answered before the loop because compareTo throws NullPointerException when
		// given a null argument.
		if (name == null) {
			return null;
		}
		for (CollapseDirection collapseDirection : CollapseDirection.values()) {
			if (collapseDirection.getName().compareTo(name) == 0) {
				return collapseDirection;
			}
		}
		return null;
	}
}
