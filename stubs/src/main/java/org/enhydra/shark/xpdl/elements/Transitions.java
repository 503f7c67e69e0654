/*
 * Stand-in for org.enhydra.shark.xpdl.elements.Transitions of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: the Transitions of a process or activity set.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollection;

public class Transitions extends XMLCollection<Transition> {

	public Transitions() {
		super("Transitions");
	}
}
