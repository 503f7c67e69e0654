package com.talrarex.database.workflow.activities;

import com.valdador.pwfl.workflow.activity.ActivityStatusType;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One status an activity reached while it was being accepted: processing, then successful or
 * failed; type holds the status code. acceptanceTime is how long the acceptance had taken when the
 * status was reached (milliseconds, 0 for processing), message the reason a failed acceptance
 * gave.
 */
@Getter
@AllArgsConstructor
public class ActivityStatus {

	private final String processId;
	private final String activityId;
	private final String userId;
	private final int type;
	private final Date date;
	private final Long acceptanceTime;
	private final String message;

	public ActivityStatusType getTypeAsEnum() {
		return ActivityStatusType.createActivityStatus(type);
	}

	public Date getCreateDate() {
		return date;
	}

}
