/*
 * Unchecked exception that ExternalCalendarService throws for an unknown external calendar id.
 */
package com.valdador.pwfl.calendar.exception;

public class ExternalCalendarNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ExternalCalendarNotFoundException(String message) {
        super(message);
    }
}
