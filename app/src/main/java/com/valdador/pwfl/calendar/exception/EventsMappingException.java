/*
 * A CalendarRuntimeException for a calendar whose events could not be mapped; it keeps the
 * calendar, and the second constructor also keeps the cause.
 */
package com.valdador.pwfl.calendar.exception;

import com.valdador.pwfl.calendar.Calendar;

public class EventsMappingException extends CalendarRuntimeException {

    private static final long serialVersionUID = 1L;

    public EventsMappingException(Calendar calendar, String message) {
        super(calendar, message);
    }

    public EventsMappingException(Calendar calendar, String message, Throwable cause) {
        super(calendar, message, cause);
    }
}
