/*
 * Unchecked exception built from a message alone, with no cause.
 */
package com.valdador.pwfl.component.exception;

public class ComponentNotRegisteredException extends RuntimeException {

	public ComponentNotRegisteredException(String message) {
		super(message);
	}

}
