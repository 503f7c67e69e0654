/*
 * Checked exception with message and cause constructors. Because it extends Exception, the
 * compiler forces callers to handle it or to declare it themselves.
 */
package com.valdador.pwfl.administration.configuration.exception;

public class SystemParameterNotExists extends Exception{
    public SystemParameterNotExists() {
        super();
    }

    public SystemParameterNotExists(String message, Throwable cause) {
        super(message, cause);
    }

    public SystemParameterNotExists(String message) {
        super(message);
    }

    public SystemParameterNotExists(Throwable cause) {
        super(cause);
    }
}
