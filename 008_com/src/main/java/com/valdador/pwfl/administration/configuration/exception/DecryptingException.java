/*
 * Unchecked exception that can carry an optional message and cause. Because it extends
 * RuntimeException, methods can throw it without declaring it.
 */
package com.valdador.pwfl.administration.configuration.exception;

public class DecryptingException extends RuntimeException {
    public DecryptingException() {
        super();
    }

    public DecryptingException(String message, Throwable cause) {
        super(message, cause);
    }

    public DecryptingException(String message) {
        super(message);
    }

    public DecryptingException(Throwable cause) {
        super(cause);
    }
}
