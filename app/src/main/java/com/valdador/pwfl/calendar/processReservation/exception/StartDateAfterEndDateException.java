/*
 * Unchecked exception carrying just a message key and its parameters, both handed unchanged to the
 * ParametrizedRuntimeException constructor.
 */
package com.valdador.pwfl.calendar.processReservation.exception;

import com.valdador.pwfl.support.ParametrizedRuntimeException;

public class StartDateAfterEndDateException extends ParametrizedRuntimeException {

    private static final long serialVersionUID = 1L;

    public StartDateAfterEndDateException(String messageKey, Object... parameters) {
        super(messageKey, parameters);
    }
}
