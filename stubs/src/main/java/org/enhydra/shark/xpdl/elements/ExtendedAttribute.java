/*
 * Stand-in for org.enhydra.shark.xpdl.elements.ExtendedAttribute of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: one Name/Value pair; the value is the Value attribute, else the text.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLElement;

public class ExtendedAttribute extends XMLElement {

	public ExtendedAttribute() {
		super("ExtendedAttribute");
	}

	public String getName() {
		return getAttribute("Name");
	}

	public String getVValue() {
		return attributes.containsKey("Value") ? getAttribute("Value") : value;
	}

	@Override
	public String toValue() {
		return getVValue();
	}
}
