/*
 * Maps each filterable user field to the property path that getProperty returns, so searches can
 * filter users by these names.
 */
package com.valdador.pwfl.administration.user.search;

public enum UserPropertyFilter {

	OBJECTID("objectId"), 
	USERNAME("userName"), 
	FIRSTNAME("firstName"), 
	LASTNAME("lastName"), 
	NUMBER("number"), 
	EMAIL("email"), 
	ACTIVE("active"),
	/**
	 * Dotted values name a property of a related object, here the groups, rather than a field of
	 * the user itself.
	 */
	GROUP_NAME("groups.name"), 
	GROUP_DESCRIPTION("groups.description"),
	POSITION_NAME("positions.name"), 
	POSITION_SYMBOL("positions.symbol"),
	ORGANIZATIONALUNIT_NAME("organizationalUnit.name"),
	ORGANIZATIONALUNIT_SYMBOL("organizationalUnit.symbol"),
	ORGANIZATIONALUNIT_ID("organizationalUnit.id"),
	ROLEID("roles.roleId"),
    MFAMETHOD("mfaMethod");

	private String property;

	private UserPropertyFilter(String property) {
		this.property = property;
	}

	public String getProperty() {
		return property;
	}
}
