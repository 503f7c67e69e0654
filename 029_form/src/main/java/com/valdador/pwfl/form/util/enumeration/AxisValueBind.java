/*
 * Maps the side names left, right, top and bottom to constants; null or unmatched input falls back
 * to LEFT, so getByName never returns null.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum AxisValueBind {
	LEFT("left"),
	RIGHT("right"),
	TOP("top"),
	BOTTOM("bottom");

	private String name;

	AxisValueBind(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static AxisValueBind getByName(String name) {
		if (name == null) {
			return LEFT;
		}
		for (AxisValueBind axisValueBind : AxisValueBind.values()) {
			if (axisValueBind.getName().compareTo(name) == 0) {
				return axisValueBind;
			}
		}
		return LEFT;
	}
}
