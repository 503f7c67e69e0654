/*
 * Stand-in for org.enhydra.shark.xpdl.elements.DataType of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: the DataType of a data field or formal parameter.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLElement;

public class DataType extends XMLElement {

	public DataType() {
		super("DataType");
	}

	public DataTypes getDataTypes() {
		return new DataTypes(this);
	}

	/** The Java class that holds a value of this type, by name: STRING java.lang.String, INTEGER java.lang.Long, FLOAT java.lang.Double, BOOLEAN java.lang.Boolean, DATETIME java.util.Date. */
	public String getJavaType() {
		switch (getBasicType().getType()) {
		case "INTEGER": return "java.lang.Long";
		case "FLOAT": return "java.lang.Double";
		case "BOOLEAN": return "java.lang.Boolean";
		case "DATETIME": return "java.util.Date";
		default: return "java.lang.String";
		}
	}

	BasicType getBasicType() {
		return child("BasicType");
	}
}
