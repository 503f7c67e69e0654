/*
 * Passes a message key and its parameters to ParametrizedRuntimeException for a view variable that
 * cannot be found.
 */
package com.valdador.pwfl.calendar.exception;

import com.valdador.pwfl.support.ParametrizedRuntimeException;

public class ViewVariableNotFoundException extends ParametrizedRuntimeException {

    private static final long serialVersionUID = 1L;

    public ViewVariableNotFoundException(String messageKey, Object... parameters) {
        super(messageKey, parameters);
    }
}
