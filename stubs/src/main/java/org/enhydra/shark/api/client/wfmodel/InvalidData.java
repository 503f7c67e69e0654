/* Stand-in for org.enhydra.shark.api.client.wfmodel.InvalidData (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api.client.wfmodel;

public class InvalidData extends Exception {
	public InvalidData() { super(); }
	public InvalidData(String message) { super(message); }
	public InvalidData(Throwable cause) { super(cause); }
	public InvalidData(String message, Throwable cause) { super(message, cause); }
}
