/*
 * Message-key exception assertResourceAvailable throws, with the resource name as parameter, when
 * an overlapping event or reservation takes it.
 */
package com.valdador.pwfl.calendar.resource.exception;

import com.valdador.pwfl.support.ParametrizedRuntimeException;

public class CalendarResourceOccupiedException extends ParametrizedRuntimeException {

    private static final long serialVersionUID = 1L;

    public CalendarResourceOccupiedException(String messageKey, Object... parameters) {
        super(messageKey, parameters);
    }
}
