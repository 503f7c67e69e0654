/*
 * Request body for process configuration sync: a list of per-process snapshots, starting empty so
 * that a body without it yields no work.
 */
package com.valdador.pwfl.tenancy.synchronization.workflow.process;

import com.google.common.collect.Lists;
import com.valdador.pwfl.tenancy.synchronization.SynchronizationMapping;

import java.util.List;

public class ProcessConfigMapping extends SynchronizationMapping {

	private List<ProcessConfigSnapshot> processes = Lists.newArrayList();

	public List<ProcessConfigSnapshot> getProcesses() {
		return processes;
	}

	public void setProcesses(List<ProcessConfigSnapshot> processes) {
		this.processes = processes;
	}
}
