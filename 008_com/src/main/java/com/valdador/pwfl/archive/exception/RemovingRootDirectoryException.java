/*
 * Checked exception; every constructor delegates straight to the matching Exception constructor,
 * so the stack trace is captured at construction.
 */
package com.valdador.pwfl.archive.exception;

public class RemovingRootDirectoryException extends Exception {

	public RemovingRootDirectoryException() {
		super();
	}

	public RemovingRootDirectoryException(String string, Throwable t) {
		super(string, t);
	}

	public RemovingRootDirectoryException(String string) {
		super(string);
	}

	public RemovingRootDirectoryException(Throwable t) {
		super(t);
	}
}
