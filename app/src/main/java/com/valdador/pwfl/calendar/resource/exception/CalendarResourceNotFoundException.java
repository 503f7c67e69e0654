/*
 * Message-key exception that getCalendarResource throws, with the requested id, possibly null, as
 * parameter, when no resource matches.
 */
package com.valdador.pwfl.calendar.resource.exception;

import com.valdador.pwfl.support.ParametrizedRuntimeException;

public class CalendarResourceNotFoundException extends ParametrizedRuntimeException {

    private static final long serialVersionUID = 1L;

    public CalendarResourceNotFoundException(String messageKey, Object... parameters) {
        super(messageKey, parameters);
    }
}
