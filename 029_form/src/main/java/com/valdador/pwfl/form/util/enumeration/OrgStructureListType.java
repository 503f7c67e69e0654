/*
 * Pairs the two org structure list types with identical strings, exposed through getType.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum OrgStructureListType {
	USERLIST("USERLIST"),
	ROLEUSERS("ROLEUSERS");

	private String type;

	private OrgStructureListType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
