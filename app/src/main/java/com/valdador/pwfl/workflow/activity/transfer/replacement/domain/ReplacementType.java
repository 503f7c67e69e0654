package com.valdador.pwfl.workflow.activity.transfer.replacement.domain;

/**
 * How a process definition's variables follow a change of user: not at all, or by the variables assigned to the user's
 * information. Kept in the process data as the lower-case name.
 */
public enum ReplacementType {
	NONE, FULL;

	public String getValue() {
		return name();
	}
}
