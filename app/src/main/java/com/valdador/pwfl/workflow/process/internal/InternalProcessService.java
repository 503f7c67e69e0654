package com.valdador.pwfl.workflow.process.internal;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.process.internal.exception.ActivitySuspended;
import com.valdador.pwfl.workflow.process.internal.exception.AlreadyAccepted;
import com.valdador.pwfl.workflow.process.internal.exception.AlreadyAcceptedOrAcceptingByAnotherUser;
import com.valdador.pwfl.workflow.process.internal.exception.AlreadyAcceptingByAnotherUser;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.springframework.stereotype.Service;

/**
 * The checks the engine's processes get before a user works on them.
 */
@Service
public class InternalProcessService {

	/**
	 * The user's assignment of an open activity, which the user may then open. A done (or unknown)
	 * activity, a suspended one, one that another user accepted or one the user is not assigned to
	 * cannot be opened.
	 */
	public WfAssignment checkIfCanOpen(SharkTransaction transaction, String username, String processId, String activityId) {
		WfActivity activity;
		try {
			activity = SharkFunctions.getWfActivity(transaction, processId, activityId);
		} catch (IllegalStateException e) {
			throw new AlreadyAccepted();
		}
		if (activity == null || !activity.state(transaction).startsWith("open")) {
			throw new AlreadyAccepted();
		}
		if (ActivityState.SUSPENDED.getStateText().equals(activity.state(transaction))) {
			throw new ActivitySuspended();
		}
		boolean acceptedByAnother = false;
		for (WfAssignment assignment : activity.getAssignments()) {
			if (assignment.assignee(transaction).resource_key().equals(username)) {
				return assignment;
			}
			acceptedByAnother |= assignment.get_accepted_status(transaction);
		}
		if (acceptedByAnother) {
			throw new AlreadyAcceptingByAnotherUser();
		}
		throw new AlreadyAcceptedOrAcceptingByAnotherUser();
	}
}
