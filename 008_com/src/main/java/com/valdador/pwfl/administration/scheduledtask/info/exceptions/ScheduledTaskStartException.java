/*
 * Unchecked exception carrying a message, for a scheduled task that fails to start.
 */
package com.valdador.pwfl.administration.scheduledtask.info.exceptions;

public class ScheduledTaskStartException extends RuntimeException {

    public ScheduledTaskStartException(String message) {
        super(message);
    }
}
