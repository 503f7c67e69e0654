/*
 * Stand-in for org.enhydra.shark.xpdl.elements.Application of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: an application that tool activities call.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollectionElement;

public class Application extends XMLCollectionElement {

	public Application() {
		super("Application");
	}

	public FormalParameters getFormalParameters() {
		return child("FormalParameters");
	}
}
