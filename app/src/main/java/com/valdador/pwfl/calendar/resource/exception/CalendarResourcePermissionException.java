package com.valdador.pwfl.calendar.resource.exception;

import com.valdador.pwfl.support.ParametrizedRuntimeException;

/**
 * The user may not use or change the calendar resource.
 */
public class CalendarResourcePermissionException extends ParametrizedRuntimeException {

    private static final long serialVersionUID = 1L;

    public CalendarResourcePermissionException() {
        super("Brak_uprawnien_do_zasobu");
    }
}
