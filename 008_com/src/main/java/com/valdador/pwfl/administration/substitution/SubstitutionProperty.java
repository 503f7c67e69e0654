/*
 * Maps each constant to a property path string that getProperty returns. Dotted values such as
 * substituted.userName reach a property of a related object.
 */
package com.valdador.pwfl.administration.substitution;

public enum SubstitutionProperty  {
	ID("id"),
    PROCESSDEFID("processDefId"),
    ROLE_ID("role.roleId"),
    SUBSTITUTED_USERNAME("substituted.userName"),
    SUBSTITUTED_OBEJCTID("substituted.objectId"),
    SUBSTITUTED_FIRSTNAME("substituted.firstName"),
    SUBSTITUTED_LASTNAME("substituted.lastName"),
    SUBSTITUTE_USERNAME("substitute.userName"),
    SUBSTITUTE_OBEJCTID("substitute.objectId"),
    SUBSTITUTE_FIRSTNAME("substitute.firstName"),
    SUBSTITUTE_LASTNAME("substitute.lastName"),   
    START_DATE("lStartDate"),
    FINISH_DATE("lFinishDate");
	
	/**
	 * Set once in the constructor. Callers read this path string through getProperty rather than
	 * relying on the constant's name.
	 */
	private String sortProperty;

	private SubstitutionProperty(String property) {
		sortProperty = property;
	}

	public String getProperty() {
		return sortProperty;
	}
}
