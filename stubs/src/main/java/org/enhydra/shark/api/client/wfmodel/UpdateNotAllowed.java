/* Stand-in for org.enhydra.shark.api.client.wfmodel.UpdateNotAllowed (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api.client.wfmodel;

public class UpdateNotAllowed extends Exception {
	public UpdateNotAllowed() { super(); }
	public UpdateNotAllowed(String message) { super(message); }
	public UpdateNotAllowed(Throwable cause) { super(cause); }
	public UpdateNotAllowed(String message, Throwable cause) { super(message, cause); }
}
