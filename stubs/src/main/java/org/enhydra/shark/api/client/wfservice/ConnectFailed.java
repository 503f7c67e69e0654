/* Stand-in for org.enhydra.shark.api.client.wfservice.ConnectFailed (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api.client.wfservice;

public class ConnectFailed extends Exception {
	public ConnectFailed() { super(); }
	public ConnectFailed(String message) { super(message); }
	public ConnectFailed(Throwable cause) { super(cause); }
	public ConnectFailed(String message, Throwable cause) { super(message, cause); }
}
