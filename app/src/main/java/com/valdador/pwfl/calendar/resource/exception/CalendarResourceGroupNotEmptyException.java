/*
 * Plain-message unchecked exception thrown by deleteCalendarResourceGroup when the group still
 * holds subgroups or resources.
 */
package com.valdador.pwfl.calendar.resource.exception;

public class CalendarResourceGroupNotEmptyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CalendarResourceGroupNotEmptyException(String message) {
        super(message);
    }
}
