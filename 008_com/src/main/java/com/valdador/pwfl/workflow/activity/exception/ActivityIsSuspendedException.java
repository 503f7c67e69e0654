/*
 * Checked exception without fields; its four constructors only forward an optional message and
 * cause to Exception, so callers must catch or declare it.
 */
package com.valdador.pwfl.workflow.activity.exception;

public class ActivityIsSuspendedException extends Exception {

	public ActivityIsSuspendedException() {
	}

	public ActivityIsSuspendedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ActivityIsSuspendedException(String message) {
		super(message);
	}

	public ActivityIsSuspendedException(Throwable cause) {
		super(cause);
	}

}
