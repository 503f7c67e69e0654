/*
 * Concrete ValidationError built from a message; its no-argument constructor is private.
 */
package com.valdador.pwfl.workflow.form.validator.error;

public class DefinedError extends ValidationError {

	public DefinedError(String message) {
		super(message);	
	}

	private DefinedError() {
		super("");
	}

}
