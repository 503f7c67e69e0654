/*
 * Stand-in for org.enhydra.shark.xpdl.elements.Condition of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: the condition text of a transition.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLElement;

public class Condition extends XMLElement {

	public Condition() {
		super("Condition");
	}

	public String getType() {
		return getAttribute("Type");
	}
}
