/*
 * Stand-in for org.enhydra.shark.api.internal.toolagent.AppParameter of the workflow engine (outside
 * code that no registry serves), written from the program's callers: one value handed to an automatic
 * task's static execute method; the task may set the_value, and the engine writes it back.
 */
package org.enhydra.shark.api.internal.toolagent;

public class AppParameter {

	public Object the_value;

	public AppParameter(Object value) {
		this.the_value = value;
	}
}
