/*
 * ExternalCalendarService throws it when an external calendar's address cannot be read or parsed;
 * it keeps the calendar and the underlying failure as its cause.
 */
package com.valdador.pwfl.calendar.exception;

import com.valdador.pwfl.calendar.Calendar;

public class ExternalCalendarSyncException extends CalendarRuntimeException {

    private static final long serialVersionUID = 1L;

    public ExternalCalendarSyncException(Calendar calendar, String message) {
        super(calendar, message);
    }

    public ExternalCalendarSyncException(Calendar calendar, String message, Throwable cause) {
        super(calendar, message, cause);
    }
}
