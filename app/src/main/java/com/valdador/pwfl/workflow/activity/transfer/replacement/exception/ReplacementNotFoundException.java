package com.valdador.pwfl.workflow.activity.transfer.replacement.exception;

/**
 * No replacement variable of the id asked for.
 */
public class ReplacementNotFoundException extends RuntimeException {

	public ReplacementNotFoundException(String message) {
		super(message);
	}
}
