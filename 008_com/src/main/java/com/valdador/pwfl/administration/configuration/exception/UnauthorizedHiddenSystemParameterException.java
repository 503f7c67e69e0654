/*
 * Unchecked exception that carries only a message, with no cause.
 */
package com.valdador.pwfl.administration.configuration.exception;

public class UnauthorizedHiddenSystemParameterException extends RuntimeException {

    public UnauthorizedHiddenSystemParameterException(String message) {
        super(message);
    }
}
