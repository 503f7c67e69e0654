/*
 * Holds default settings for variable-set tables and their columns: key prefixes, number
 * precision, column menu, sorting, grouping and locking flags, and alignments.
 */
package com.valdador.pwfl.form.constant;

import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;

/**
 * Default values for variable set configuration and columns.
 */
public final class VariableSetDefaults {

	private VariableSetDefaults() {
	}

	public static final String DT_CONF_PREFIX = "DT_CONF_";
	public static final String DT_EVENT_PREFIX = "DT_EVENT_";
	public static final String DT_GROUPER_PREFIX = "DT_GROUPER_";
	public static final String DT_SORTER_PREFIX = "DT_SORTER_";

	public static final Boolean ALLOW_DECIMALS = true;
	/**
	 * Two decimal places where decimals are allowed; NO_DECIMAL_PRECISION gives zero for
	 * whole-number columns.
	 */
	public static final Integer DECIMAL_PRECISION = 2;
	public static final Integer NO_DECIMAL_PRECISION = 0;
	public static final Boolean MENU_DISABLED = true;
	public static final Boolean SORTABLE = false;
	public static final Boolean GROUPABLE = true;
	public static final Boolean LOCKED = false;
	public static final Boolean LOCKABLE = true;
	public static final ColumnAlignment COLUMN_ALIGN = ColumnAlignment.LEFT;
	/**
	 * Numeric columns align right by default, while other columns align left.
	 */
	public static final ColumnAlignment NUMERIC_COLUMN_ALIGN = ColumnAlignment.RIGHT;

}
