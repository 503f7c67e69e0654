package com.valdador.pwfl.calendar.exception;

import com.valdador.pwfl.calendar.Calendar;

/**
 * A failure concerning one calendar, which the message shown to the user names.
 */
public class CalendarRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final transient Calendar calendar;

    public CalendarRuntimeException(Calendar calendar, String message) {
        super(message);
        this.calendar = calendar;
    }

    public CalendarRuntimeException(Calendar calendar, String message, Throwable cause) {
        super(message, cause);
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
