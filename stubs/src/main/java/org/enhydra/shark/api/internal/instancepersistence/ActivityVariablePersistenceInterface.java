/* Stand-in for org.enhydra.shark.api.internal.instancepersistence.ActivityVariablePersistenceInterface of the workflow engine (outside code that no registry serves), written from the program's callers. */
package org.enhydra.shark.api.internal.instancepersistence;

public interface ActivityVariablePersistenceInterface {

	void setActivityId(String activityId);

	String getActivityId();

	void setDefinitionId(String definitionId);

	String getDefinitionId();

	void setValue(Object value);

	Object getValue();
}
