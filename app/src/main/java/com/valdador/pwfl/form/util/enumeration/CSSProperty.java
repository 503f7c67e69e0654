/*
 * Ties each constant to its hyphenated CSS property name, which getName returns for use as a style
 * key.
 */
package com.valdador.pwfl.form.util.enumeration;

/**
 * CSS property names, as a style map keys them.
 */
public enum CSSProperty {

	BACKGROUND_COLOR("background-color"),
	BORDER("border"),
	COLOR("color"),
	DISPLAY("display"),
	FONT_SIZE("font-size"),
	HEIGHT("height"),
	MARGIN("margin"),
	MARGIN_BOTTOM("margin-bottom"),
	MARGIN_LEFT("margin-left"),
	MARGIN_RIGHT("margin-right"),
	MARGIN_TOP("margin-top"),
	MAX_WIDTH("max-width"),
	PADDING("padding"),
	PADDING_BOTTOM("padding-bottom"),
	PADDING_LEFT("padding-left"),
	PADDING_RIGHT("padding-right"),
	PADDING_TOP("padding-top"),
	TEXT_ALIGN("text-align"),
	TEXT_DECORATION("text-decoration"),
	WIDTH("width");

	/**
	 * Fixed for each constant where it is declared.
	 */
	private String name;

	private CSSProperty(String name) {
		this.name = name;
	}

	/**
	 * Unlike name(), which gives BACKGROUND_COLOR, this gives background-color.
	 */
	public String getName() {
		return name;
	}

}
