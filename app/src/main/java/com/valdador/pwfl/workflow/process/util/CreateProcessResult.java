package com.valdador.pwfl.workflow.process.util;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What creating a process gives back: the new process and, when the creator may go on, its first
 * activity.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CreateProcessResult {

	private String processId;
	private String activityId;
}
