/*
 * Stand-in for org.enhydra.shark.xpdl.XMLCollectionElement of the workflow engine's XPDL model
 * (outside code that no registry serves), written from the program's callers: an element kept
 * in a collection under its Id.
 */
package org.enhydra.shark.xpdl;

public class XMLCollectionElement extends XMLElement {

	public XMLCollectionElement(String tag) {
		super(tag);
	}

	public String getId() {
		return getAttribute("Id");
	}

	public void setId(String id) {
		setAttribute("Id", id);
	}

	public String getName() {
		return getAttribute("Name");
	}

	public String getDescription() {
		return childText("Description");
	}

	public org.enhydra.shark.xpdl.elements.ExtendedAttributes getExtendedAttributes() {
		return child("ExtendedAttributes");
	}

	@Override
	public String toValue() {
		return getId();
	}
}
