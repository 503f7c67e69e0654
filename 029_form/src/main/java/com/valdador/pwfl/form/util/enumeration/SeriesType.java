/*
 * Maps series type codes such as "bar" or "pie" to constants, returning UNKNOWN rather than null
 * for null or unmatched input.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum SeriesType {

	BAR("bar"), COLUMN("column"), LINE("line"), PIE("pie"), UNKNOWN("unknown");

	private String name;

	private SeriesType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Case-sensitive, so "Bar" yields UNKNOWN.
	 */
	public static SeriesType getByName(String name) {
		if (name == null) {
			return UNKNOWN;
		}
		for (SeriesType seriesType : values()) {
			if (seriesType.getName().compareTo(name) == 0) {
				return seriesType;
			}
		}
		return UNKNOWN;
	}

}
