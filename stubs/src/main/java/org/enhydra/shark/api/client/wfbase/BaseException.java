/* Stand-in for org.enhydra.shark.api.client.wfbase.BaseException (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api.client.wfbase;

public class BaseException extends Exception {
	public BaseException() { super(); }
	public BaseException(String message) { super(message); }
	public BaseException(Throwable cause) { super(cause); }
	public BaseException(String message, Throwable cause) { super(message, cause); }
}
