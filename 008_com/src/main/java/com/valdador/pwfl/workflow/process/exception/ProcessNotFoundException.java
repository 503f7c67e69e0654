/*
 * Unchecked exception that carries only a message about a process lookup.
 */
package com.valdador.pwfl.workflow.process.exception;

public class ProcessNotFoundException extends RuntimeException {
	public ProcessNotFoundException(final String message) {
		super(message);
	}
}
