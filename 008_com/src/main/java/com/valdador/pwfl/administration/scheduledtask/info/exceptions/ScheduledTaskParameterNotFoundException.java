/*
 * Unchecked exception for a missing scheduled task parameter; one constructor takes only a
 * message, the other also keeps the causing throwable.
 */
package com.valdador.pwfl.administration.scheduledtask.info.exceptions;

public class ScheduledTaskParameterNotFoundException extends RuntimeException {

    public ScheduledTaskParameterNotFoundException(String message) {
        super(message);
    }

    public ScheduledTaskParameterNotFoundException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
