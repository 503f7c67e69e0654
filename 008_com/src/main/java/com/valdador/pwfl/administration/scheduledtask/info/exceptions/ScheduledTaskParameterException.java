/*
 * Unchecked exception for scheduled task parameter problems, built either from a plain message or
 * by wrapping an underlying cause.
 */
package com.valdador.pwfl.administration.scheduledtask.info.exceptions;

public class ScheduledTaskParameterException extends RuntimeException {

	public ScheduledTaskParameterException(Throwable cause) {
		super(cause);
	}

	public ScheduledTaskParameterException(String message) {
		super(message);
	}
}
