/* Stand-in for org.enhydra.shark.api.internal.repositorypersistence.RepositoryException (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api.internal.repositorypersistence;

public class RepositoryException extends org.enhydra.shark.api.RootException {
	public RepositoryException() { super(); }
	public RepositoryException(String message) { super(message); }
	public RepositoryException(Throwable cause) { super(cause); }
	public RepositoryException(String message, Throwable cause) { super(message, cause); }
}
