/*
 * Maps axis kinds to the capitalised strings Category and Numeric; the lookup is case-sensitive,
 * so "category" or null returns null.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum AxisType {
	CATEGORY("Category"),
	NUMERIC("Numeric");

	private String name;

	AxisType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static AxisType getByName(String name) {
		if (name == null) {
			return null;
		}
		for (AxisType axisType : AxisType.values()) {
			if (axisType.getName().compareTo(name) == 0) {
				return axisType;
			}
		}
		return null;
	}
}
