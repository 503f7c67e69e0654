/*
 * Unchecked exception, carrying only a message, for a calendar process that is not found.
 */
package com.valdador.pwfl.calendar.exception;

public class CalendarProcessNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CalendarProcessNotFoundException(String message) {
        super(message);
    }
}
