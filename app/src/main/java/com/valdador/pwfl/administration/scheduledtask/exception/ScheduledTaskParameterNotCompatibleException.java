package com.valdador.pwfl.administration.scheduledtask.exception;

/**
 * A task's parameter that does not fit the method's (another type, a value missing, no such
 * parameter).
 */
public class ScheduledTaskParameterNotCompatibleException extends RuntimeException {

	public ScheduledTaskParameterNotCompatibleException(String message) {
		super(message);
	}
}
