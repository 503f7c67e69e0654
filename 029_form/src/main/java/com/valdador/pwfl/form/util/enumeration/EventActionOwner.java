/*
 * Maps owner names, which equal the constant names, back to constants; unmatched names give
 * UNKNOWN.
 */
package com.valdador.pwfl.form.util.enumeration;

import org.apache.commons.lang3.StringUtils;

public enum EventActionOwner {
	SELF("SELF"),
	STORE("STORE"),
	SELECTION_MODEL("SELECTION_MODEL"),
	CELL_EDITING("CELL_EDITING"),
	UNKNOWN("");

	private String name;

	private EventActionOwner(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public static EventActionOwner getByName(String name) {
		for (EventActionOwner eventActionName : EventActionOwner.values()) {
			// StringUtils.equals returns false when only one side is null, so a null name matches
			// nothing here and falls through to UNKNOWN.
			if (StringUtils.equals(eventActionName.getName(), name)) {
				return eventActionName;
			}
		}
		return UNKNOWN;
	}
}
