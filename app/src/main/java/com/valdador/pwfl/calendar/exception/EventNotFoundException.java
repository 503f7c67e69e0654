/*
 * Unchecked exception for an event id that matches no event.
 */
package com.valdador.pwfl.calendar.exception;

public class EventNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EventNotFoundException(String message) {
        super(message);
    }
}
