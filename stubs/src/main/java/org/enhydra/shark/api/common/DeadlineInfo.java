/* Stand-in for org.enhydra.shark.api.common.DeadlineInfo of the workflow engine (outside code that no registry serves), written from the program's callers. */
package org.enhydra.shark.api.common;

public class DeadlineInfo {

	public String exceptionName;
	public long timeLimit;
}
