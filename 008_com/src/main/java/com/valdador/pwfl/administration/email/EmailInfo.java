/*
 * Mutable holder of process, activity and scheduled-task identifiers, with Lombok accessors, a
 * builder and constructors.
 */
package com.valdador.pwfl.administration.email;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class EmailInfo {

	private String processId;
	private String processDefId;
	private String processInstanceId;
	private String processInstanceName;
	private String activityId;
	private String activityInstanceId;
	private String scheduledTaskName;

	/**
	 * Wraps every field in parentheses with values in single quotes, so unset fields print as
	 * 'null', e.g. ( processId='p1', processDefId='null', ... ).
	 */
	@Override
	public String toString() {
		return "( " +
				"processId='" + processId + '\'' +
				", processDefId='" + processDefId + '\'' +
				", processInstanceId='" + processInstanceId + '\'' +
				", processInstanceName='" + processInstanceName + '\'' +
				", activityId='" + activityId + '\'' +
				", activityInstanceId='" + activityInstanceId + '\'' +
				", scheduledTaskName='" + scheduledTaskName + '\'' +
			" )";
	}
}
