/*
 * Maps button alignments to the strings left, center and right; getByName matches exactly and
 * returns null for null or unknown input, so "Left" yields null.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum ButtonAlignment {
	LEFT("left"),
	CENTER("center"),
	RIGHT("right");

	private String name;

	ButtonAlignment(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static ButtonAlignment getByName(String name) {
		if (name == null) {
			return null;
		}
		for (ButtonAlignment buttonAlignment : ButtonAlignment.values()) {
			if (buttonAlignment.getName().compareTo(name) == 0) {
				return buttonAlignment;
			}
		}
		return null;
	}
}
