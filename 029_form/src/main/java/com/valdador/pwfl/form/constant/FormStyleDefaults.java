/*
 * Holds the default style values applied to form components: label alignment, font sizes, label
 * and field widths, label colors for the default, dark and high-contrast variants, and related
 * flags.
 */
package com.valdador.pwfl.form.constant;

import com.valdador.pwfl.form.util.enumeration.LabelAlignment;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Form components default style attributes values.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class FormStyleDefaults {
	/**
	 * Taken from the LabelAlignment enum when the class is initialized, so it always matches the
	 * LEFT constant's name.
	 */
	public static final String LABEL_ALIGNMENT = LabelAlignment.LEFT.getName();
	public static final Integer FONT_SIZE = 14;
	public static final Integer LABEL_WIDTH = 220;
	public static final Integer FIELD_WIDTH = 300;
	public static final String LABEL_SEPARATOR = "";
	public static final String LABEL_COLOR = "#323C47";
	public static final String LABEL_COLOR_DARK = "#E4E6E9";
	public static final String LABEL_COLOR_HIGH_CONTRAST = "#FFFFFF";
	public static final String LABEL_TEXT_DECORATION = "none";
	public static final Integer TEXT_AREA_DATACHOOSER_HEIGHT = 100;
	public static final Integer CELL_FONT_SIZE = 14;
	public static final Integer HEADER_FONT_SIZE = 14;
	public static final Boolean SHOW_LINES = false;
}
