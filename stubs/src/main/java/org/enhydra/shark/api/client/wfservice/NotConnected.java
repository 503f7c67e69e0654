/* Stand-in for org.enhydra.shark.api.client.wfservice.NotConnected (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api.client.wfservice;

public class NotConnected extends Exception {
	public NotConnected() { super(); }
	public NotConnected(String message) { super(message); }
	public NotConnected(Throwable cause) { super(cause); }
	public NotConnected(String message, Throwable cause) { super(message, cause); }
}
