/*
 * Holds one link index from a synchronization snapshot and builds a new LinkIndex from it, copying
 * the name, description, type, values and order with no checks.
 */
package com.valdador.pwfl.tenancy.synchronization.archive;

import com.valdador.pwfl.archive.LinkIndex;

import lombok.Getter;
import lombok.Setter;

/**
 * An index of a link.
 */
@Getter
@Setter
public class LinkIndexSnapshot {

	private String name;

	private String description;

	private String type;

	private String values;

	private Long order;

	public LinkIndex newLinkIndex() {
		LinkIndex index = new LinkIndex();
		index.setName(name);
		index.setDescription(description);
		index.setType(type);
		index.setValues(values);
		index.setOrder(order);
		return index;
	}
}
