/*
 * Unchecked exception that only hands its message to RuntimeException.
 */
package com.valdador.pwfl.archive.exception;

public class LinkNotFoundException extends RuntimeException {

    public LinkNotFoundException(String message) {
        super(message);
    }
}
