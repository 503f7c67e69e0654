/*
 * Unchecked exception that carries only a message about a process definition lookup.
 */
package com.valdador.pwfl.workflow.process.exception;

public class ProcessDefinitionNotFoundException extends RuntimeException {
	public ProcessDefinitionNotFoundException(final String message) {
		super(message);
	}
}
