/*
 * Unchecked exception that carries a message and, optionally, the cause of the failure.
 */
package com.valdador.pwfl.component.exception;

public class ComponentCreationException extends RuntimeException {

	public ComponentCreationException(String msg) {
		super(msg);
	}

	public ComponentCreationException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
