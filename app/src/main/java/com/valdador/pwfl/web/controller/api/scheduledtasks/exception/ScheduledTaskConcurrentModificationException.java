package com.valdador.pwfl.web.controller.api.scheduledtasks.exception;

/**
 * A task changed while it runs.
 */
public class ScheduledTaskConcurrentModificationException extends RuntimeException {

	public ScheduledTaskConcurrentModificationException(String message) {
		super(message);
	}
}
