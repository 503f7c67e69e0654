package com.talrarex.struts.action;

import lombok.Builder;
import lombok.Getter;

import org.apache.struts.action.ActionForward;

/**
 * What opening an activity found: the activity and its definitions for its form, or the forward
 * that shows why it cannot be opened.
 */
@Getter
@Builder
public class ProcessActivityResult {

	private final ActionForward forwardResult;
	private final String processId;
	private final String activityId;
	private final String processDefId;
	private final String activityDefId;
	private final String packageId;
	private final String packageVersion;
	private final String realUsername;
	private final String message;
	private final String processName;
}
