package com.valdador.pwfl.workflow.activity.sequential.cache;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * An activity in a sequence the user works through, and whether it has been accepted.
 */
@Getter
@Setter
@EqualsAndHashCode(of = { "processId", "activityId" })
public class SequentialActivity {

	private final String processId;
	private final String activityId;
	private Boolean accepted = Boolean.FALSE;

	public SequentialActivity(String processId, String activityId) {
		this.processId = processId;
		this.activityId = activityId;
	}

}
