/*
 * Stand-in for org.enhydra.shark.xpdl.elements.Applications of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: the Applications of a package or process.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollection;

public class Applications extends XMLCollection<Application> {

	public Applications() {
		super("Applications");
	}
}
