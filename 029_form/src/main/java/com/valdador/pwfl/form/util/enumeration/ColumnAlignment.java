/*
 * Maps lowercase alignment strings such as "center" to column alignment constants.
 */
package com.valdador.pwfl.form.util.enumeration;

import org.apache.commons.lang3.StringUtils;

public enum ColumnAlignment {
	LEFT("left"), CENTER("center"), RIGHT("right");

	private String name;

	ColumnAlignment(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Matching is exact and case-sensitive, so null or unknown names, such as "Center", fall back
	 * to LEFT.
	 */
	public static ColumnAlignment getByName(String name) {
		for (ColumnAlignment columnAlignment : ColumnAlignment.values()) {
			if (StringUtils.equals(columnAlignment.getName(), name)) {
				return columnAlignment;
			}
		}
		return LEFT;
	}
}
