/*
 * Unchecked exception holding only a plain text message, passed unchanged to RuntimeException.
 */
package com.valdador.pwfl.calendar.resource.exception;

public class CalendarResourceGroupPermissionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CalendarResourceGroupPermissionException(String message) {
        super(message);
    }
}
