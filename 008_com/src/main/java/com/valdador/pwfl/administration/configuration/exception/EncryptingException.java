/*
 * Unchecked exception with the four standard constructor forms. Callers need no throws clause, and
 * a wrapped cause stays reachable through getCause.
 */
package com.valdador.pwfl.administration.configuration.exception;

public class EncryptingException extends RuntimeException {
    public EncryptingException() {
        super();
    }

    public EncryptingException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncryptingException(String message) {
        super(message);
    }

    public EncryptingException(Throwable cause) {
        super(cause);
    }
}
