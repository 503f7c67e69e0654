/*
 * Checked exception with no behaviour of its own; the message and cause given to a constructor
 * come back from getMessage and getCause.
 */
package com.valdador.pwfl.archive.exception;

public class RemovingDirWithDocClassException extends Exception {

	public RemovingDirWithDocClassException() {
		super();
	}

	public RemovingDirWithDocClassException(String string, Throwable t) {
		super(string, t);
	}

	public RemovingDirWithDocClassException(String string) {
		super(string);
	}

	public RemovingDirWithDocClassException(Throwable t) {
		super(t);
	}
}
