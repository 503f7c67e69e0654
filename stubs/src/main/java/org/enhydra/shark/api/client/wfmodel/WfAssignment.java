/* Stand-in for org.enhydra.shark.api.client.wfmodel.WfAssignment of the workflow engine (outside code that no registry serves), written from the program's callers: an activity offered to one user. */
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public class WfAssignment {

	private final WfActivity activity;
	private final WfResource assignee;
	private volatile boolean accepted;

	public WfAssignment(WfActivity activity, WfResource assignee) {
		this.activity = activity;
		this.assignee = assignee;
	}

	public WfActivity activity() {
		return activity;
	}

	public WfActivity activity(SharkTransaction t) {
		return activity;
	}

	public WfResource assignee() {
		return assignee;
	}

	public WfResource assignee(SharkTransaction t) {
		return assignee;
	}

	public boolean get_accepted_status(SharkTransaction t) {
		return accepted;
	}

	/** Accepting makes the assignee the activity's performer and starts the activity. */
	public void set_accepted_status(SharkTransaction t, boolean status) throws BaseException {
		accepted = status;
		if (status) {
			activity.setResourceUsername(assignee.resource_key());
			if (activity.state().startsWith("open.not_running.not_started")) {
				activity.change_state(t, "open.running");
			}
		}
	}
}
