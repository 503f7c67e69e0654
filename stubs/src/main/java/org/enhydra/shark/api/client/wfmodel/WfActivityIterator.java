/* Stand-in for org.enhydra.shark.api.client.wfmodel.WfActivityIterator of the workflow engine (outside code that no registry serves), written from the program's callers. */
package org.enhydra.shark.api.client.wfmodel;

import java.util.List;

public class WfActivityIterator {

	private final List<WfActivity> items;
	private int next;

	public WfActivityIterator(List<WfActivity> items) {
		this.items = items;
	}

	public int how_many() {
		return items.size();
	}

	/** The next item, or null after the last. */
	public WfActivity get_next_object() {
		return next < items.size() ? items.get(next++) : null;
	}
}
