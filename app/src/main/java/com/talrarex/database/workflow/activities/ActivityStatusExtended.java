package com.talrarex.database.workflow.activities;

import lombok.Getter;

/**
 * A status of an activity with the names of the activity and its process.
 */
@Getter
public class ActivityStatusExtended extends ActivityStatus {

	private final String activityName;
	private final String processName;

	public ActivityStatusExtended(ActivityStatus status, String activityName, String processName) {
		super(status.getProcessId(), status.getActivityId(), status.getUserId(), status.getType(), status.getDate(),
				status.getAcceptanceTime(), status.getMessage());
		this.activityName = activityName;
		this.processName = processName;
	}
}
