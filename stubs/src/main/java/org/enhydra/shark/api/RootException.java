/* Stand-in for org.enhydra.shark.api.RootException (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api;

public class RootException extends RuntimeException {
	public RootException() { super(); }
	public RootException(String message) { super(message); }
	public RootException(Throwable cause) { super(cause); }
	public RootException(String message, Throwable cause) { super(message, cause); }
}
