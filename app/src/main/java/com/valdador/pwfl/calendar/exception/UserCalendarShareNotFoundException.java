/*
 * Unchecked exception, carrying only a message, for a user calendar share that is missing.
 */
package com.valdador.pwfl.calendar.exception;

public class UserCalendarShareNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UserCalendarShareNotFoundException(String message) {
        super(message);
    }
}
