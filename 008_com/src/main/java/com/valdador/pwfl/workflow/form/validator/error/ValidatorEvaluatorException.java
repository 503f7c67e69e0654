/*
 * Unchecked exception built from a message, a message and cause, or only a wrapped exception.
 */
package com.valdador.pwfl.workflow.form.validator.error;

public class ValidatorEvaluatorException extends RuntimeException {

	public ValidatorEvaluatorException(String msg) {
		super(msg);
	}
	
	public ValidatorEvaluatorException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public ValidatorEvaluatorException(Exception exception) {
		super(exception);
	}
}
