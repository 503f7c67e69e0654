/*
 * Maps selection-model codes to constants, falling back to ROW instead of returning null as some
 * other lookups here do.
 */
package com.valdador.pwfl.form.util.enumeration;

import org.apache.commons.lang3.StringUtils;

public enum SelectionModelType {

	ROW("rowmodel"), CELL("cellmodel"), TREE("treemodel"), CHECKBOX("checkboxmodel");

	private String name;

	private SelectionModelType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * StringUtils.equals is null-safe, so null or any unmatched name, such as "gridmodel", returns
	 * ROW.
	 */
	public static SelectionModelType getByName(String name) {
		for (SelectionModelType selectionModelType : values()) {
			if (StringUtils.equals(selectionModelType.getName(), name)) {
				return selectionModelType;
			}
		}
		return ROW;
	}

}
