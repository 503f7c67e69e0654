/*
 * Read-only contract for a workflow activity: its identifiers, state, plain and raw names and
 * descriptions, timestamps, owning process, attached object id and version, and performer.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.workflow.process.ProcessEntity;

import java.util.Date;

public interface Activity {

	/**
	 * String keys "process" and "assignments", exposed for callers that join these related data.
	 */
	public static final String JOIN_PROCESS = "process";
	public static final String JOIN_ASSIGNMENTS = "assignments";

	public String getResourceId();
	public ActivityState getState();
	public String getActivityId();
	public String getName();
	public String getRawName();
	public String getDescription();
	public String getRawDescription();
	public String getActivityDefinitionId();
	public Date getStartedTime();
	public Date getActivatedTime();
	public Date getCreatedTime();
	public Date getLastStateTime();
	public String getProcessId();
	public ProcessEntity getProcess();
	public boolean isOpen();
	public Long getObjectId();
	public Long getObjectVersion();
	public String getPerformer();
	
}
