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

}
