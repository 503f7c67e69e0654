/*
 * Unchecked exception, carrying only a message, for a calendar operation the user may not perform.
 */
package com.valdador.pwfl.calendar.exception;

public class UnauthorizedCalendarOperationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnauthorizedCalendarOperationException(String message) {
        super(message);
    }
}
