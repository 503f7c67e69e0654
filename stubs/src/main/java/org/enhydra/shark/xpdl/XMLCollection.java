/*
 * Stand-in for the collections of the workflow engine's XPDL model (outside code that no registry
 * serves), written from the program's callers: the child elements of one kind, in document order.
 */
package org.enhydra.shark.xpdl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class XMLCollection<T extends XMLElement> extends XMLElement {

	public XMLCollection(String tag) {
		super(tag);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<T> toElements() {
		ArrayList<T> list = new ArrayList<>();
		for (XMLElement child : children) {
			list.add((T) child);
		}
		return list;
	}

	public int size() {
		return children.size();
	}

	@Override
	public boolean isEmpty() {
		return children.isEmpty();
	}

	@SuppressWarnings("unchecked")
	public T get(int index) {
		return (T) children.get(index);
	}

	/** Adds the element to the collection; an element that has a place in the package keeps it. */
	public void add(XMLElement element) {
		if (element.parent == null) {
			element.parent = this;
		}
		children.add(element);
	}

	protected String idOf(XMLElement element) {
		return element.toValue();
	}

	@SuppressWarnings("unchecked")
	public T getCollectionElement(String id) {
		for (XMLElement child : children) {
			if (idOf(child).equals(id)) {
				return (T) child;
			}
		}
		return null;
	}

	public boolean containsElement(String id) {
		return getCollectionElement(id) != null;
	}

	public Map<String, T> toElementMap() {
		Map<String, T> map = new LinkedHashMap<>();
		for (T element : toElements()) {
			map.put(idOf(element), element);
		}
		return map;
	}
}
