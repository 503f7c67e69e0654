package com.valdador.pwfl.workflow.activity.util;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Who accepts which activity of which process, and with which action.
 */
@Getter
@Setter
public class AcceptationDefinition {

	private String processId;
	private String activityId;
	private String userName;
	private String actionName;
	/**
	 * Lets the activity be accepted by a user it is not assigned to.
	 */
	private boolean ignoreOwnerShip;
	/**
	 * Variables to set on the activity before it is accepted; null sets none.
	 */
	private Map<String, Object> contextMap;

	public AcceptationDefinition(String processId, String activityId, String userName, String actionName) {
		this.processId = processId;
		this.activityId = activityId;
		this.userName = userName;
		this.actionName = actionName;
	}
}
