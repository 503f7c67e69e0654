/*
 * Stand-in for org.enhydra.shark.xpdl.elements.Package of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: an XPDL package and its version as the engine loaded it.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollectionElement;

public class Package extends XMLCollectionElement {

	private String internalVersion = "1";

	public Package() {
		super("Package");
	}

	public String getInternalVersion() {
		return internalVersion;
	}

	public void setInternalVersion(String internalVersion) {
		this.internalVersion = internalVersion;
	}

	public WorkflowProcesses getWorkflowProcesses() {
		return child("WorkflowProcesses");
	}

	public WorkflowProcess getWorkflowProcess(String id) {
		return getWorkflowProcesses().getCollectionElement(id);
	}

	public DataFields getDataFields() {
		return child("DataFields");
	}

	public Applications getApplications() {
		return child("Applications");
	}

	/** Fills the empty collections now, so that a read-only package is walked without change. */
	public void initCaches() {
		getDataFields();
		getApplications();
		getExtendedAttributes();
		for (WorkflowProcess wp : getWorkflowProcesses().toElements()) {
			wp.getActivities();
			wp.getActivitySets();
			wp.getTransitions();
			wp.getDataFields();
			wp.getFormalParameters();
			wp.getExtendedAttributes();
		}
	}
}
