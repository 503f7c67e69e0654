/*
 * Holds one entry of a process history as a plain bean: the activity, the process it ran in, who
 * performed it, its status, and its start and finish times. Every value is kept exactly as set,
 * with no conversion or checking. Dates are strings, so their format is whatever the caller
 * supplied.
 */
package com.valdador.pwfl.form.dto.history;

public class HistoryDto {

	private String activityId;
	private String activityName;
	private String finishDate;
	/**
	 * This is a Boolean wrapper rather than a primitive, so it can be null. Its accessors are
	 * named getIsSubflow and setIsSubflow, which bean introspection maps to a property called
	 * isSubflow rather than subflow.
	 */
	private Boolean isSubflow;
	private String performer;
	private String processId;
	private String startDate;
	private String status;
	/**
	 * Nothing in this class ties this field to isSubflow, so it can be set or left null whatever
	 * the flag holds.
	 */
	private String subflowProcessId;
	private String key;

	public String getActivityId() {
		return this.activityId;
	}

	public String getActivityName() {
		return this.activityName;
	}

	public String getFinishDate() {
		return this.finishDate;
	}

	public Boolean getIsSubflow() {
		return this.isSubflow;
	}

	public String getPerformer() {
		return this.performer;
	}

	public String getProcessId() {
		return this.processId;
	}

	public String getStartDate() {
		return this.startDate;
	}

	public String getStatus() {
		return this.status;
	}

	public String getSubflowProcessId() {
		return this.subflowProcessId;
	}

	public String getKey() {
		return this.key;
	}

	public void setActivityId(final String activityId) {
		this.activityId = activityId;
	}

	public void setActivityName(final String activityName) {
		this.activityName = activityName;
	}

	public void setFinishDate(final String finishDate) {
		this.finishDate = finishDate;
	}

	public void setIsSubflow(final Boolean isSubflow) {
		this.isSubflow = isSubflow;
	}

	public void setPerformer(final String performer) {
		this.performer = performer;
	}

	public void setProcessId(final String processId) {
		this.processId = processId;
	}

	public void setStartDate(final String startDate) {
		this.startDate = startDate;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	public void setSubflowProcessId(final String subflowProcessId) {
		this.subflowProcessId = subflowProcessId;
	}

	public void setKey(final String key) {
		this.key = key;
	}
}
