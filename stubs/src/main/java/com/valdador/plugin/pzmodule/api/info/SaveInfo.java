/*
 * Stand-in for com.valdador.plugin.pzmodule.api.info.SaveInfo of the PZ module plug-in's API (no part of
 * this program, served by no registry), written from its caller (009_com's CloseModule): the process and
 * the activity whose records the module saves.
 */
package com.valdador.plugin.pzmodule.api.info;

public class SaveInfo {

	private String processId;
	private String activityId;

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
}
