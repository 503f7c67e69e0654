/*
 * Unchecked exception that holds only a message key and its parameters, passing both unchanged to
 * ParametrizedRuntimeException.
 */
package com.valdador.pwfl.calendar.processReservation.exception;

import com.valdador.pwfl.support.ParametrizedRuntimeException;

public class ProcessDoesNotExistException extends ParametrizedRuntimeException {

    private static final long serialVersionUID = 1L;

    public ProcessDoesNotExistException(String messageKey, Object... parameters) {
        super(messageKey, parameters);
    }
}
