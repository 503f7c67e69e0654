/*
 * Stand-in for org.enhydra.shark.xpdl.elements.ExtendedAttributes of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: the ExtendedAttributes of an element, found by Name.
 */
package org.enhydra.shark.xpdl.elements;

import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.xpdl.XMLCollection;
import org.enhydra.shark.xpdl.XMLElement;

public class ExtendedAttributes extends XMLCollection<ExtendedAttribute> {

	public ExtendedAttributes() {
		super("ExtendedAttributes");
	}

	@Override
	protected String idOf(XMLElement element) {
		return ((ExtendedAttribute) element).getName();
	}

	public ExtendedAttribute getFirstExtendedAttributeForName(String name) {
		return getCollectionElement(name);
	}

	public List<ExtendedAttribute> getElementsForName(String name) {
		List<ExtendedAttribute> found = new ArrayList<>();
		for (ExtendedAttribute ea : toElements()) {
			if (ea.getName().equals(name)) {
				found.add(ea);
			}
		}
		return found;
	}
}
