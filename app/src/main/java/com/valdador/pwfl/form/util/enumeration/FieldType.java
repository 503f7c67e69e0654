package com.valdador.pwfl.form.util.enumeration;

/**
 * Types of the fields of an Ext JS data model.
 */
public enum FieldType {

	AUTO("auto"),
	STRING("string"),
	INTEGER("int"),
	FLOAT("float"),
	BOOLEAN("boolean"),
	DATE("date");

	private String name;

	private FieldType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Exact match on the name. A null or unknown name yields null.
	 */
	public static FieldType getByName(String name) {
		if (name == null) {
			return null;
		}
		for (FieldType value : values()) {
			if (value.getName().equals(name)) {
				return value;
			}
		}
		return null;
	}

}
