/*
 * Unchecked exception that carries only a caller-supplied message and no cause.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks.exception;

public class ScheduledTaskNotAvailableException extends RuntimeException {
    public ScheduledTaskNotAvailableException(final String message) {
        super(message);
    }
}
