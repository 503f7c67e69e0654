/*
 * Maps right and left to constants; null or unmatched input falls back to RIGHT, so getByName
 * never returns null.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum DocumentsViewLocation {
	RIGHT("right"),
	LEFT("left");

	private String name;

	DocumentsViewLocation(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static DocumentsViewLocation getByName(String name) {
		if (name == null) {
			return RIGHT;
		}
		for (DocumentsViewLocation location : DocumentsViewLocation.values()) {
			if (location.getName().compareTo(name) == 0) {
				return location;
			}
		}
		return RIGHT;
	}
}
