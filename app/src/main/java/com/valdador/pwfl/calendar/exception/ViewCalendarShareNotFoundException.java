/*
 * Unchecked exception, carrying only a message, for a view calendar share that is missing.
 */
package com.valdador.pwfl.calendar.exception;

public class ViewCalendarShareNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ViewCalendarShareNotFoundException(String message) {
        super(message);
    }
}
