/*
 * Stand-in for org.enhydra.shark.xpdl.elements.Activities of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: the Activities of a process or
 * activity set.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollection;

public class Activities extends XMLCollection<Activity> {

	public Activities() {
		super("Activities");
	}

	public Activity getActivity(String id) {
		return getCollectionElement(id);
	}
}
