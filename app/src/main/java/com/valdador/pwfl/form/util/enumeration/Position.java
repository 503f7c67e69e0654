package com.valdador.pwfl.form.util.enumeration;

/**
 * Position of a chart axis or legend.
 */
public enum Position {

	TOP("top"),
	BOTTOM("bottom"),
	LEFT("left"),
	RIGHT("right");

	private String name;

	private Position(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Exact match on the name. A null or unknown name yields null.
	 */
	public static Position getByName(String name) {
		if (name == null) {
			return null;
		}
		for (Position value : values()) {
			if (value.getName().equals(name)) {
				return value;
			}
		}
		return null;
	}

}
