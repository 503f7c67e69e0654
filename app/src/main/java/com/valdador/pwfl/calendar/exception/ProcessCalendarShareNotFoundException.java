/*
 * Unchecked exception, carrying only a message, for a share of a process calendar that is not
 * found.
 */
package com.valdador.pwfl.calendar.exception;

public class ProcessCalendarShareNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ProcessCalendarShareNotFoundException(String message) {
        super(message);
    }
}
