/*
 * Holds the CSS class names for the icon shown beside variable descriptions and its color.
 */
package com.valdador.pwfl.form.constant;

/**
 * Images resources names
 */
public final class Img {

	private Img() {
	}

	public static final String VARIABLE_DESCRIPTION_ICON = "dvnt-icon-info-circle";
	public static final String VARIABLE_DESCRIPTION_ICON_COLOR = "dvnt-table-gray-icon";
}
