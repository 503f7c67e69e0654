/* Stand-in for org.enhydra.shark.api.TransactionException (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api;

public class TransactionException extends RootException {
	public TransactionException() { super(); }
	public TransactionException(String message) { super(message); }
	public TransactionException(Throwable cause) { super(cause); }
	public TransactionException(String message, Throwable cause) { super(message, cause); }
}
