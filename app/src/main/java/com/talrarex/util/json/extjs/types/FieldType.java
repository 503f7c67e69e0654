package com.talrarex.util.json.extjs.types;

/**
 * The type of a field of an ExtJS data store; its JSON form is the lower-case name, e.g. "int".
 */
public enum FieldType {
	AUTO, STRING, INT, FLOAT, DATE
}
