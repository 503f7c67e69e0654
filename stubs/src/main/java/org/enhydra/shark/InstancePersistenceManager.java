/*
 * Part of the stand-in for the workflow engine (org.enhydra.shark, outside code that no registry
 * serves), written from the program's callers: the instance persistence the engine manager hands
 * out, over the processes it keeps in memory. An activity's variables are its process's variables.
 */
package org.enhydra.shark;

import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.internal.instancepersistence.ActivityVariablePersistenceInterface;
import org.enhydra.shark.api.internal.instancepersistence.PersistenceException;
import org.enhydra.shark.api.internal.instancepersistence.PersistentManagerInterface;
import org.enhydra.shark.api.internal.instancepersistence.ProcessVariablePersistenceInterface;

/**
 * Reads and writes variables directly in the context map of a process held by SharkEngineManager,
 * under that process's lock, and passes each write to SharkEngineManager.indexChange. The
 * isInitialPersistence argument is ignored here, whereas Shark's own DODS manager uses it to
 * choose between creating and updating a stored variable.
 */
class InstancePersistenceManager implements PersistentManagerInterface {

	private static class Variable implements ProcessVariablePersistenceInterface, ActivityVariablePersistenceInterface {
		private String ownerId;
		private String definitionId;
		private Object value;

		public void setProcessId(String processId) { ownerId = processId; }
		public String getProcessId() { return ownerId; }
		public void setActivityId(String activityId) { ownerId = activityId; }
		public String getActivityId() { return ownerId; }
		public void setDefinitionId(String definitionId) { this.definitionId = definitionId; }
		public String getDefinitionId() { return definitionId; }
		public void setValue(Object value) { this.value = value; }
		public Object getValue() { return value; }
	}

	@Override
	public ProcessVariablePersistenceInterface createProcessVariable() {
		return new Variable();
	}

	@Override
	public ActivityVariablePersistenceInterface createActivityVariable() {
		return new Variable();
	}

	private static WfProcess process(String processId) throws PersistenceException {
		WfProcess process = SharkEngineManager.getInstance().getProcess(processId);
		if (process == null) {
			throw new PersistenceException("No process " + processId);
		}
		return process;
	}

	@Override
	public void persist(ProcessVariablePersistenceInterface variable, boolean isInitialPersistence, SharkTransaction t) throws PersistenceException {
		WfProcess process = process(variable.getProcessId());
		synchronized (process) {
			process.getContext().put(variable.getDefinitionId(), variable.getValue());
		}
		SharkEngineManager.indexChange(t, process, null);
	}

	@Override
	public void persist(ActivityVariablePersistenceInterface variable, boolean isInitialPersistence, SharkTransaction t) throws PersistenceException {
		WfActivity activity = SharkEngineManager.getInstance().findActivity(variable.getActivityId());
		if (activity == null) {
			throw new PersistenceException("No activity " + variable.getActivityId());
		}
		WfProcess process = activity.container();
		synchronized (process) {
			process.getContext().put(variable.getDefinitionId(), variable.getValue());
		}
		SharkEngineManager.indexChange(t, process, null);
	}

	@Override
	public List<ProcessVariablePersistenceInterface> getProcessVariables(String processId, List<String> variableIds, SharkTransaction t)
			throws PersistenceException {
		WfProcess process = process(processId);
		List<ProcessVariablePersistenceInterface> found = new ArrayList<>();
		synchronized (process) {
			for (String id : variableIds) {
				if (process.getContext().containsKey(id)) {
					Variable v = new Variable();
					v.setProcessId(processId);
					v.setDefinitionId(id);
					v.setValue(process.getContext().get(id));
					found.add(v);
				}
			}
		}
		return found;
	}
}
