/* Stand-in for org.enhydra.shark.api.internal.instancepersistence.ProcessVariablePersistenceInterface of the workflow engine (outside code that no registry serves), written from the program's callers. */
package org.enhydra.shark.api.internal.instancepersistence;

public interface ProcessVariablePersistenceInterface {

	void setProcessId(String processId);

	String getProcessId();

	void setDefinitionId(String definitionId);

	String getDefinitionId();

	void setValue(Object value);

	Object getValue();
}
