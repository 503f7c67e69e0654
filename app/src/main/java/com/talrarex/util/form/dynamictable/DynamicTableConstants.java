package com.talrarex.util.form.dynamictable;

/**
 * Names of the extended attributes of a variable that a dynamic table reads for its column; the
 * table's configuration may set them for one column as DT_CONF_&lt;variable&gt;_&lt;name&gt;.
 */
public final class DynamicTableConstants {

	public static final String[] S_EXTENDED_ATTRIBUTES_NAMES = { "REQUIREMENT", "READONLY", "REG_EXPRESSION", "SIZE", "SUBTYPE", "DATA_CHOOSER",
			"DT_SORTABLE", "DT_HIDDEN", "DT_MENU_DISABLED", "DT_FORMAT", "DT_ALIGN", "DT_DECIMAL_PRECISION",
			"DT_DECIMAL_SEPARATOR", "DT_ALLOW_DECIMALS" };

	private DynamicTableConstants() {
	}
}
