package com.talrarex.database.workflow.activities;

import com.valdador.pwfl.workflow.activity.ActivityStatusType;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One status an activity reached while it was being accepted: processing, then successful or
 * failed; type holds the status code.
 */
@Getter
@AllArgsConstructor
public class ActivityStatus {

	private final String processId;
	private final String activityId;
	private final String userId;
	private final int type;
	private final Date date;

	public ActivityStatusType getTypeAsEnum() {
		return ActivityStatusType.createActivityStatus(type);
	}

}
