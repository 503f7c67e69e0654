/*
 * Checked exception with no state of its own; its constructors forward any message and cause to
 * Exception, and callers must catch or declare it.
 */
package com.valdador.pwfl.administration.structure.exception;

public class PositionAlreadyExistException extends Exception {

	private static final long serialVersionUID = 1L;

	public PositionAlreadyExistException() {
		super();
	}

	public PositionAlreadyExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public PositionAlreadyExistException(String message) {
		super(message);
	}

	public PositionAlreadyExistException(Throwable cause) {
		super(cause);
	}

}
