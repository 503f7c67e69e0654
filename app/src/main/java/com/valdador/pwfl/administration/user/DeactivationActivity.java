package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.workflow.activity.ActivityType;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Dedicated for deactivate user engines: one activity of a participant, whether the deactivated
 * user is assigned to it, and the users and groups its tasks pass to.
 */
@Getter
@Setter
public class DeactivationActivity {

	private String activityDefId;
	private String name;
	private boolean assigned;
	private List<User> users = new ArrayList<>();
	private List<UserGroup> groups = new ArrayList<>();

	public DeactivationActivity(ActivityType activityType, boolean assigned) {
		this.activityDefId = activityType.getActivityDefId();
		this.name = activityType.getName();
		this.assigned = assigned;
	}
}
