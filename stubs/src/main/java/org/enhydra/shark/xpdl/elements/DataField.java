/*
 * Stand-in for org.enhydra.shark.xpdl.elements.DataField of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: a process or package variable.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollectionElement;

public class DataField extends XMLCollectionElement {

	public DataField() {
		super("DataField");
	}

	public DataType getDataType() {
		return child("DataType");
	}

	public String getInitialValue() {
		return childText("InitialValue");
	}

	public boolean isArray() {
		return "TRUE".equalsIgnoreCase(getAttribute("IsArray"));
	}
}
