package com.talrarex.util;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An accept button of an activity definition (its ACTION_ACCEPT_BUTTON extended attribute): its
 * label, its action and where it is offered (blank or ALL everywhere, FORM or GROUPFORM).
 */
@Getter
@AllArgsConstructor
public class ActionButtons {

	private final String processDefId;
	private final String activityDefId;
	private final String buttonName;
	private final String actionName;
	private final String destination;
}
