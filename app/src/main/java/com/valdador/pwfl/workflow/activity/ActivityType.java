package com.valdador.pwfl.workflow.activity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An activity of a process definition, with the participant it is performed by.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ActivityType {

	private String activityDefId;
	private String name;
	private String performer;
}
