/*
 * Unchecked exception wrapping a cause with a message, so callers need not declare it.
 */
package com.valdador.pwfl.workflow.variable;

public class VariableCreationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public VariableCreationException(String message, Throwable cause) {
		super(message, cause);
	}

}
