/*
 * Unchecked exception holding only a plain text message, handed unchanged to the RuntimeException
 * constructor.
 */
package com.valdador.pwfl.calendar.resource.exception;

public class CalendarResourceShareAlreadyExistsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CalendarResourceShareAlreadyExistsException(String message) {
        super(message);
    }
}
