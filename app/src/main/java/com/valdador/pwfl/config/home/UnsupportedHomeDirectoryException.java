/*
 * Unchecked exception that carries only a message, with no cause.
 */
package com.valdador.pwfl.config.home;

public class UnsupportedHomeDirectoryException extends RuntimeException {

    public UnsupportedHomeDirectoryException(String message) {
        super(message);
    }
}
