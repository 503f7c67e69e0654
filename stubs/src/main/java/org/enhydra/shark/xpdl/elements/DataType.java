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

	BasicType getBasicType() {
		return child("BasicType");
	}
}
