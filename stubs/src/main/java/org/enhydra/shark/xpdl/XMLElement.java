/*
 * Stand-in for the workflow engine's XPDL model (org.enhydra.shark.xpdl), outside code that no
 * registry serves. Written from the program's callers: one XPDL element read from the DOM, with
 * its attributes, its child elements and its text.
 */
package org.enhydra.shark.xpdl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XMLElement {

	protected final String tag;
	protected XMLElement parent;
	protected final Map<String, String> attributes = new LinkedHashMap<>();
	protected final List<XMLElement> children = new ArrayList<>();
	protected String value = "";
	protected boolean readOnly;

	public XMLElement(String tag) {
		this.tag = tag;
	}

	public String toName() {
		return tag;
	}

	public String toValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	public XMLElement getParent() {
		return parent;
	}

	public boolean isEmpty() {
		return children.isEmpty() && attributes.isEmpty() && value.isEmpty();
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		for (XMLElement child : children) {
			child.setReadOnly(readOnly);
		}
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void addChild(XMLElement child) {
		child.parent = this;
		children.add(child);
	}

	public String getAttribute(String name) {
		String v = attributes.get(name);
		return v == null ? "" : v;
	}

	public void setAttribute(String name, String v) {
		attributes.put(name, v);
	}

	/** The first child with this tag, or null. */
	public XMLElement getChild(String childTag) {
		for (XMLElement child : children) {
			if (child.tag.equals(childTag)) {
				return child;
			}
		}
		return null;
	}

	/** The first child with this tag; an empty one is added when the XPDL has none. */
	@SuppressWarnings("unchecked")
	protected <T extends XMLElement> T child(String childTag) {
		XMLElement found = getChild(childTag);
		if (found == null) {
			found = XMLInterfaceForJDK13.newElement(childTag);
			addChild(found);
		}
		return (T) found;
	}

	protected String childText(String childTag) {
		XMLElement found = getChild(childTag);
		return found == null ? "" : found.toValue();
	}

	public List<XMLElement> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		return value;
	}
}
