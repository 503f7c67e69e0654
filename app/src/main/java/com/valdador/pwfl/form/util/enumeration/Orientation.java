package com.valdador.pwfl.form.util.enumeration;

/**
 * Orientation of a series label.
 */
public enum Orientation {

	HORIZONTAL("horizontal"),
	VERTICAL("vertical");

	private String name;

	private Orientation(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Exact match on the name. A null or unknown name yields null.
	 */
	public static Orientation getByName(String name) {
		if (name == null) {
			return null;
		}
		for (Orientation value : values()) {
			if (value.getName().equals(name)) {
				return value;
			}
		}
		return null;
	}

}
