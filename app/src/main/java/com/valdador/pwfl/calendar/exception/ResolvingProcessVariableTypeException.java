/*
 * Unchecked exception, carrying only a message, for a process variable whose type cannot be
 * resolved.
 */
package com.valdador.pwfl.calendar.exception;

public class ResolvingProcessVariableTypeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ResolvingProcessVariableTypeException(String message) {
        super(message);
    }
}
