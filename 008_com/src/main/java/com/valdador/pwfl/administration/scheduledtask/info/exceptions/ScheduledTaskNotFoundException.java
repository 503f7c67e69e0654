/*
 * Unchecked exception for a scheduled task that cannot be found, carrying only a message.
 */
package com.valdador.pwfl.administration.scheduledtask.info.exceptions;

public class ScheduledTaskNotFoundException extends RuntimeException {

    public ScheduledTaskNotFoundException(String message) {
        super(message);
    }
}
