/*
 * Stand-in for org.enhydra.shark.xpdl.elements.DataTypes of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: the choice of type that a DataType holds.
 */
package org.enhydra.shark.xpdl.elements;

public class DataTypes {

	private final DataType dataType;

	DataTypes(DataType dataType) {
		this.dataType = dataType;
	}

	public BasicType getBasicType() {
		return dataType.getBasicType();
	}
}
