/*
 * Unchecked exception carrying a message and an optional cause, so callers need not declare it.
 */
package com.valdador.pwfl.workflow.form.validator;

public class NoValidatorDefinitionException extends RuntimeException {

	public NoValidatorDefinitionException(String msg) {
		super(msg);
	}
	
	public NoValidatorDefinitionException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
}
