/*
 * Stand-in for org.enhydra.shark.xpdl.elements.Transition of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: a transition between two activities, with its condition.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollectionElement;

public class Transition extends XMLCollectionElement {

	public Transition() {
		super("Transition");
	}

	public String getFrom() {
		return getAttribute("From");
	}

	public String getTo() {
		return getAttribute("To");
	}

	public Condition getCondition() {
		return child("Condition");
	}
}
