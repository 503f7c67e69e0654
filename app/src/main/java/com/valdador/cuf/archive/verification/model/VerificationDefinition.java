package com.valdador.cuf.archive.verification.model;

import java.util.List;

/**
 * What DocumentVerifier checks: its conditions, over the documents its mode finds for the process
 * and activity.
 */
public class VerificationDefinition {

	private List<VerificationCondition> conditions;
	private String processId;
	private String activityId;
	private VerificationMode mode;

	/** Which documents of a class a verification counts. */
	public interface VerificationMode {

		int countDocuments(VerificationDefinition definition, String documentClassName);
	}

	public List<VerificationCondition> getConditions() {
		return conditions;
	}

	public void setConditions(List<VerificationCondition> conditions) {
		this.conditions = conditions;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public VerificationMode getMode() {
		return mode;
	}

	public void setMode(VerificationMode mode) {
		this.mode = mode;
	}
}
