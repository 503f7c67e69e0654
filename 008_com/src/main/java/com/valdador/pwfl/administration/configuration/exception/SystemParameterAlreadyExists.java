/*
 * Checked exception, since it extends Exception rather than RuntimeException. Any method that
 * throws it must declare it, and its callers must catch or rethrow it.
 */
package com.valdador.pwfl.administration.configuration.exception;

public class SystemParameterAlreadyExists extends Exception{
    public SystemParameterAlreadyExists() {
        super();
    }

    public SystemParameterAlreadyExists(String message, Throwable cause) {
        super(message, cause);
    }

    public SystemParameterAlreadyExists(String message) {
        super(message);
    }

    public SystemParameterAlreadyExists(Throwable cause) {
        super(cause);
    }
}
