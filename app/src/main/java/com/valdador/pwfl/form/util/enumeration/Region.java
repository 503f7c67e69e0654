package com.valdador.pwfl.form.util.enumeration;

/**
 * Regions of a border layout.
 */
public enum Region {

	NORTH("north"),
	SOUTH("south"),
	EAST("east"),
	WEST("west"),
	CENTER("center");

	private String name;

	private Region(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Exact match on the name. A null or unknown name yields null.
	 */
	public static Region getByName(String name) {
		if (name == null) {
			return null;
		}
		for (Region value : values()) {
			if (value.getName().equals(name)) {
				return value;
			}
		}
		return null;
	}

}
