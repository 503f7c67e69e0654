/*
 * Stand-in for org.enhydra.shark.xpdl.elements.WorkflowProcess of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: a process definition and what it holds.
 */
package org.enhydra.shark.xpdl.elements;

import java.util.LinkedHashMap;
import java.util.Map;

import org.enhydra.shark.xpdl.XMLCollectionElement;

public class WorkflowProcess extends XMLCollectionElement {

	public WorkflowProcess() {
		super("WorkflowProcess");
	}

	public Package getPackage() {
		return (Package) getParent().getParent();
	}

	public Activities getActivities() {
		return child("Activities");
	}

	public ActivitySets getActivitySets() {
		return child("ActivitySets");
	}

	public Transitions getTransitions() {
		return child("Transitions");
	}

	public DataFields getDataFields() {
		return child("DataFields");
	}

	public FormalParameters getFormalParameters() {
		return child("FormalParameters");
	}

	public Applications getApplications() {
		return child("Applications");
	}

	/** The activity with this Id, among the process's activities and those of its activity sets. */
	public Activity getActivity(String id) {
		Activity found = getActivities().getCollectionElement(id);
		for (int i = 0; found == null && i < getActivitySets().size(); i++) {
			found = getActivitySets().get(i).getActivities().getCollectionElement(id);
		}
		return found;
	}

	/** The variable with this Id: a process data field, else a package data field. */
	public DataField getDataField(String id) {
		DataField found = getDataFields().getDataField(id);
		return found != null ? found : getPackage().getDataFields().getDataField(id);
	}

	/** Every variable the process sees by Id: package data fields, process data fields, formal parameters. */
	public Map<String, XMLCollectionElement> getAllVariables() {
		Map<String, XMLCollectionElement> all = new LinkedHashMap<>();
		all.putAll(getPackage().getDataFields().toElementMap());
		all.putAll(getDataFields().toElementMap());
		all.putAll(getFormalParameters().toElementMap());
		return all;
	}
}
