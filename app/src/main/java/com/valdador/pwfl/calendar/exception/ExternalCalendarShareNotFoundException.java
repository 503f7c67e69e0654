/*
 * Unchecked exception, carrying only a message, for a share of an external calendar that is not
 * found.
 */
package com.valdador.pwfl.calendar.exception;

public class ExternalCalendarShareNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ExternalCalendarShareNotFoundException(String message) {
        super(message);
    }
}
