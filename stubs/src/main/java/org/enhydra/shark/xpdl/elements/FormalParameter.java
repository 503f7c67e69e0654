/*
 * Stand-in for org.enhydra.shark.xpdl.elements.FormalParameter of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: a formal parameter (Mode IN, OUT or INOUT) of a process or application.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollectionElement;

public class FormalParameter extends XMLCollectionElement {

	public FormalParameter() {
		super("FormalParameter");
	}

	public DataType getDataType() {
		return child("DataType");
	}

	public String getMode() {
		String mode = getAttribute("Mode");
		return mode.isEmpty() ? "IN" : mode;
	}
}
