/*
 * Maps each sortable user field to its property name; it lists only direct fields, with no dotted
 * paths into related objects.
 */
package com.valdador.pwfl.administration.user.search;

public enum UserSortProperty {

	OBJECTID("objectId"),
	USERNAME("userName"),
	FIRSTNAME("firstName"),
	LASTNAME("lastName"),
	NUMBER("number"),
	EMAIL("email"),
    MFAMETHOD("mfaMethod");

	private String sortProperty;

	private UserSortProperty(String property) {
		this.sortProperty = property;
	}

	public String getProperty() {
		return sortProperty;
	}
}
