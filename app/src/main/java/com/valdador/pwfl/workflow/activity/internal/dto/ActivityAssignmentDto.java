package com.valdador.pwfl.workflow.activity.internal.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An activity of a process and the logins of the users it is assigned to.
 */
@Getter
@AllArgsConstructor
public class ActivityAssignmentDto {

	private final String activityId;
	private final String activityName;
	private final List<String> assigneesLogins;
}
