/*
 * Stand-in for org.enhydra.shark.xpdl.elements.WorkflowProcesses of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: the WorkflowProcesses of a package.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollection;

public class WorkflowProcesses extends XMLCollection<WorkflowProcess> {

	public WorkflowProcesses() {
		super("WorkflowProcesses");
	}
}
