/*
 * Plain-message unchecked exception that deleteCalendarResourceGroupShare throws when no share has
 * the given id.
 */
package com.valdador.pwfl.calendar.resource.exception;

public class CalendarResourceShareNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CalendarResourceShareNotFoundException(String message) {
        super(message);
    }
}
