/* Stand-in for org.enhydra.shark.api.client.wfmodel.WfResource of the workflow engine (outside code that no registry serves), written from the program's callers: a user who takes assignments. */
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.SharkTransaction;

public class WfResource {

	private final String username;

	public WfResource(String username) {
		this.username = username;
	}

	public String resource_key() {
		return username;
	}

	public boolean is_member_of_work_items(SharkTransaction t, WfAssignment assignment) {
		return assignment.assignee() != null && username.equals(assignment.assignee().resource_key())
				&& !assignment.activity().state().startsWith("closed");
	}
}
