/* Stand-in for org.enhydra.shark.api.internal.instancepersistence.PersistenceException (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api.internal.instancepersistence;

public class PersistenceException extends org.enhydra.shark.api.RootException {
	public PersistenceException() { super(); }
	public PersistenceException(String message) { super(message); }
	public PersistenceException(Throwable cause) { super(cause); }
	public PersistenceException(String message, Throwable cause) { super(message, cause); }
}
