/*
 * Maps chart series display codes to constants, with NONE as the fallback for absent or
 * unrecognised codes.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum SeriesDisplay {

	UNDER("under"), OVER("over"), ROTATE("rotate"), INSIDE_START(
			"insideStart"), INSIDE_END("insideEnd"), OUTSIDE("outside"), NONE(
			"none");

	private String name;

	private SeriesDisplay(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Matching is exact and case-sensitive: "insideStart" finds INSIDE_START, but "insidestart" or
	 * null returns NONE.
	 */
	public static SeriesDisplay getByName(String name) {
		if (name == null) {
			return NONE;
		}
		for (SeriesDisplay seriesDisplay : values()) {
			if (seriesDisplay.getName().compareTo(name) == 0) {
				return seriesDisplay;
			}
		}
		return NONE;
	}

}
