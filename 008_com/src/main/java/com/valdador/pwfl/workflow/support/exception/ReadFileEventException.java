/*
 * Checked exception whose constructors all forward straight to Exception, so callers must catch or
 * declare it.
 */
package com.valdador.pwfl.workflow.support.exception;

public class ReadFileEventException extends Exception{

	/**
	 * Fixed serialization version for this exception type.
	 */
	private static final long serialVersionUID = 1L;

	public ReadFileEventException() {
		super();
	}

	public ReadFileEventException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReadFileEventException(String message) {
		super(message);
	}

	public ReadFileEventException(Throwable cause) {
		super(cause);
	}
	
}
