/* Stand-in for org.enhydra.shark.api.client.wfmodel.WfAssignmentIterator of the workflow engine (outside code that no registry serves), written from the program's callers. */
package org.enhydra.shark.api.client.wfmodel;

import java.util.List;

public class WfAssignmentIterator {

	private final List<WfAssignment> items;
	private int next;

	public WfAssignmentIterator(List<WfAssignment> items) {
		this.items = items;
	}

	public int how_many() {
		return items.size();
	}

	/** The next item, or null after the last. */
	public WfAssignment get_next_object() {
		return next < items.size() ? items.get(next++) : null;
	}
}
