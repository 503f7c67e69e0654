/* Stand-in for org.enhydra.shark.api.client.wfmodel.NotEnabled (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api.client.wfmodel;

public class NotEnabled extends Exception {
	public NotEnabled() { super(); }
	public NotEnabled(String message) { super(message); }
	public NotEnabled(Throwable cause) { super(cause); }
	public NotEnabled(String message, Throwable cause) { super(message, cause); }
}
