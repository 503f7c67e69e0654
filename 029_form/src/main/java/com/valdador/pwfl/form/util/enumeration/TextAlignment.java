/*
 * Holds text alignment values; getName returns the lowercase keyword, such as "center" for CENTER.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum TextAlignment {

	LEFT("left"), RIGHT("right"), CENTER("center");

	private String name;

	private TextAlignment(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
