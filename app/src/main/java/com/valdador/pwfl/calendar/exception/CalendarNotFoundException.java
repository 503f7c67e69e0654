/*
 * Unchecked exception, carrying only a message, for a calendar that is not found.
 */
package com.valdador.pwfl.calendar.exception;

public class CalendarNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CalendarNotFoundException(String message) {
        super(message);
    }
}
