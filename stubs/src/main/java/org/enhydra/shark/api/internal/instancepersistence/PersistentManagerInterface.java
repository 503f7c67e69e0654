/* Stand-in for org.enhydra.shark.api.internal.instancepersistence.PersistentManagerInterface of the workflow engine (outside code that no registry serves), written from the program's callers: reads and writes the stored variables of processes and activities. */
package org.enhydra.shark.api.internal.instancepersistence;

import java.util.List;

import org.enhydra.shark.api.SharkTransaction;

public interface PersistentManagerInterface {

	ProcessVariablePersistenceInterface createProcessVariable();

	ActivityVariablePersistenceInterface createActivityVariable();

	void persist(ProcessVariablePersistenceInterface variable, boolean isInitialPersistence, SharkTransaction t) throws PersistenceException;

	void persist(ActivityVariablePersistenceInterface variable, boolean isInitialPersistence, SharkTransaction t) throws PersistenceException;

	/** The stored variables of the process among the named ones. */
	List<ProcessVariablePersistenceInterface> getProcessVariables(String processId, List<String> variableIds, SharkTransaction t) throws PersistenceException;
}
