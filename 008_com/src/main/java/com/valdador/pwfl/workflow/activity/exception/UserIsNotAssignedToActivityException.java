/*
 * Checked exception carrying nothing beyond Exception; each of its four constructors forwards an
 * optional message and cause, and callers must catch or declare it.
 */
package com.valdador.pwfl.workflow.activity.exception;

public class UserIsNotAssignedToActivityException extends Exception {

	public UserIsNotAssignedToActivityException() {
	}

	public UserIsNotAssignedToActivityException(String message, Throwable cause) {
		super(message, cause);
	}

	public UserIsNotAssignedToActivityException(String message) {
		super(message);
	}

	public UserIsNotAssignedToActivityException(Throwable cause) {
		super(cause);
	}

}
