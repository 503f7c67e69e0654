/*
 * Maps the label positions left, top and right; null or unmatched input falls back to LEFT, so
 * "Top" with a capital yields LEFT.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum LabelAlignment {
	LEFT("left"),
	TOP("top"),
	RIGHT("right");

	private String name;

	LabelAlignment(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static LabelAlignment getByName(String name) {
		if (name == null) {
			return LEFT;
		}
		for (LabelAlignment labelAlignment : LabelAlignment.values()) {
			if (labelAlignment.getName().compareTo(name) == 0) {
				return labelAlignment;
			}
		}
		return LEFT;
	}
}
