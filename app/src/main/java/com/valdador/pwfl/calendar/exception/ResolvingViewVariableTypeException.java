/*
 * Passes a message key and its parameters to ParametrizedRuntimeException, rather than a finished
 * message, for a view variable whose type cannot be resolved.
 */
package com.valdador.pwfl.calendar.exception;

import com.valdador.pwfl.support.ParametrizedRuntimeException;

public class ResolvingViewVariableTypeException extends ParametrizedRuntimeException {

    private static final long serialVersionUID = 1L;

    public ResolvingViewVariableTypeException(String messageKey, Object... parameters) {
        super(messageKey, parameters);
    }
}
