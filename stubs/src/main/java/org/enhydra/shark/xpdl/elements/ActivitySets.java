/*
 * Stand-in for org.enhydra.shark.xpdl.elements.ActivitySets of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: the ActivitySets of a process.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollection;

public class ActivitySets extends XMLCollection<ActivitySet> {

	public ActivitySets() {
		super("ActivitySets");
	}
}
