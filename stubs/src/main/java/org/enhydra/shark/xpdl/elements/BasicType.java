/*
 * Stand-in for org.enhydra.shark.xpdl.elements.BasicType of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: the Type attribute of a basic data type (STRING, INTEGER, FLOAT, BOOLEAN, DATETIME...).
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLElement;

public class BasicType extends XMLElement {

	public BasicType() {
		super("BasicType");
	}

	public String getType() {
		return getAttribute("Type");
	}
}
