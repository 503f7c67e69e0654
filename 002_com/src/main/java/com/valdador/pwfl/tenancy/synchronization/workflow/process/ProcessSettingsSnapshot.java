/*
 * One process setting from a sync request: field name, value and task type name. These are passed
 * as they are to ProcessDataService.saveProcessData, together with the process id, on every sync.
 */
package com.valdador.pwfl.tenancy.synchronization.workflow.process;

public class ProcessSettingsSnapshot {

	private String processFieldName;

	private String processFieldValue;

	private String taskTypeName;

	public String getProcessFieldName() {
		return processFieldName;
	}

	public void setProcessFieldName(String processFieldName) {
		this.processFieldName = processFieldName;
	}

	public String getProcessFieldValue() {
		return processFieldValue;
	}

	public void setProcessFieldValue(String processFieldValue) {
		this.processFieldValue = processFieldValue;
	}

	public String getTaskTypeName() {
		return taskTypeName;
	}

	public void setTaskTypeName(String taskTypeName) {
		this.taskTypeName = taskTypeName;
	}
}
