package com.valdador.pwfl.web.controller.api.scheduledtasks.exception;

/**
 * A task's working hours or working time that cannot be kept; its localized message is what the
 * administrator is told. An IllegalArgumentException, as the scheduled tasks controllers answer it.
 */
public class ScheduledTaskInvalidHoursRangeException extends IllegalArgumentException {

	private final String localizedMessage;

	public ScheduledTaskInvalidHoursRangeException(String message, String localizedMessage) {
		super(message);
		this.localizedMessage = localizedMessage;
	}

	@Override
	public String getLocalizedMessage() {
		return localizedMessage;
	}
}
