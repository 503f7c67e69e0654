/*
 * Names of extended attributes that configure form fields. They are grouped by the section
 * comments into general keys, then keys for combo boxes, amount fields, date fields, numeric
 * fields and data tables. Each value matches its constant's name.
 */
package com.valdador.pwfl.form.constant;

public final class ExtAttr {

	// ogolne
	public static final String SUBTYPE = "SUBTYPE",
			READONLY = "READONLY",
			REQUIREMENT = "REQUIREMENT",
			SIZE = "SIZE",
			MIN_SIZE = "MIN_SIZE",
			EXTYPE = "EXTYPE",
			DATA_CHOOSER = "DATA_CHOOSER",
			DATA_CHOOSER_DEFINITION = "DATA_CHOOSER_DEFINITION";
	
	// dla ComboBox
	public static final String VALUES = "VALUES";
	
	// dla AmountField
	public static final String DC_ALIGN = "DC_ALIGN";
	
	// dla DateField
	public static final String DT_FORMAT = "DT_FORMAT";
	
	// dla NumericField
	public static final String FORMAT = "FORMAT";

	// dla DataTable
	public static final String DT_HIDDEN = "DT_HIDDEN",
			DT_ALLOW_DECIMALS = "DT_ALLOW_DECIMALS",
			DT_DECIMAL_SEPARATOR = "DT_DECIMAL_SEPARATOR",
			DT_DECIMAL_PRECISION = "DT_DECIMAL_PRECISION",
			DECIMAL_PRECISION = "DECIMAL_PRECISION";

	/**
	 * Data table options for the column menu, sorting, grouping, locking and alignment.
	 */
	public static final String DT_MENU_DISABLED = "DT_MENU_DISABLED",
			DT_SORTABLE = "DT_SORTABLE",
			DT_GROUPABLE = "DT_GROUPABLE",
			DT_LOCKED = "DT_LOCKED",
			DT_LOCKABLE = "DT_LOCKABLE",		
			DT_ALIGN = "DT_ALIGN";

	/**
	 * These two keys sit outside any field group.
	 */
	public static final String REG_EXPRESSION = "REG_EXPRESSION";
	public static final String THOUSAND_SEPARATOR = "THOUSAND_SEPARATOR";

	private ExtAttr() {		
	}
}
