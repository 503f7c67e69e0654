package com.valdador.pwfl.workflow.constant;

/**
 * The kinds of condition under which a user or group may see documents of a class: an index
 * compared with values, an index holding the user's organizational units (or their symbols), with
 * or without the units below them, or documents of the user's processes (of its units).
 */
public enum DocumentAuthorizationConditionType {

	COMPAREVALUES("compareValues"),
	USEROUS("userOuDocuments"),
	USERSUBOUS("userSubOuDocuments"),
	USEROUSYMBOLS("userOuSymbolsDocuments"),
	USERSUBOUSYMBOLS("userSubOuSymbolsDocuments"),
	USERPROCESS("userProcessesDocuments"),
	USEROUPROCESS("userOuProcessesDocuments"),
	USERSUBOUPROCESS("userSubOuProcessesDocuments");

	private final String value;

	DocumentAuthorizationConditionType(String value) {
		this.value = value;
	}

	/** The name the forms and the stored conditions use. */
	public String getValue() {
		return value;
	}

	/** The type of this stored name; an unknown name is refused. */
	public static DocumentAuthorizationConditionType getType(String value) {
		for (DocumentAuthorizationConditionType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("No document condition type " + value);
	}
}
