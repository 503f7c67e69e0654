/*
 * Unchecked exception built from a caller-supplied text, so callers need not declare it.
 */
package com.valdador.pwfl.administration.systemMessage;

public class SystemMessageNotFoundException extends RuntimeException {
    public SystemMessageNotFoundException(String message) {
        super(message);
    }
}
