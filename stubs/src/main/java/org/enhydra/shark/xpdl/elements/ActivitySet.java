/*
 * Stand-in for org.enhydra.shark.xpdl.elements.ActivitySet of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: a set of activities with their transitions; size and get walk its activities.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollectionElement;

public class ActivitySet extends XMLCollectionElement {

	public ActivitySet() {
		super("ActivitySet");
	}

	public Activities getActivities() {
		return child("Activities");
	}

	public Transitions getTransitions() {
		return child("Transitions");
	}

	public int size() {
		return getActivities().size();
	}

	public Activity get(int index) {
		return getActivities().get(index);
	}
}
