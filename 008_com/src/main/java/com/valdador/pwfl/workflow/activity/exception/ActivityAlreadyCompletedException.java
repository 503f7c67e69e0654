/*
 * Checked exception with no state of its own; each of its four constructors hands an optional
 * message and cause straight to Exception.
 */
package com.valdador.pwfl.workflow.activity.exception;

public class ActivityAlreadyCompletedException extends Exception {

	public ActivityAlreadyCompletedException() {
	}

	public ActivityAlreadyCompletedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ActivityAlreadyCompletedException(String message) {
		super(message);
	}

	public ActivityAlreadyCompletedException(Throwable cause) {
		super(cause);
	}

}
