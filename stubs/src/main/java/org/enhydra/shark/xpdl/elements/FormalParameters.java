/*
 * Stand-in for org.enhydra.shark.xpdl.elements.FormalParameters of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: the FormalParameters of a process or application.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollection;

public class FormalParameters extends XMLCollection<FormalParameter> {

	public FormalParameters() {
		super("FormalParameters");
	}
}
