/*
 * Plain-message unchecked exception thrown by the group service's lookup when no group has the id.
 */
package com.valdador.pwfl.calendar.resource.exception;

public class CalendarResourceGroupNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CalendarResourceGroupNotFoundException(String message) {
        super(message);
    }
}
