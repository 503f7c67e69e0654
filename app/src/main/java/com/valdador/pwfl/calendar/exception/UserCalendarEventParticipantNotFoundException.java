/*
 * Unchecked exception, carrying only a message, for an event participant that is not found.
 */
package com.valdador.pwfl.calendar.exception;

public class UserCalendarEventParticipantNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UserCalendarEventParticipantNotFoundException(String message) {
        super(message);
    }
}
