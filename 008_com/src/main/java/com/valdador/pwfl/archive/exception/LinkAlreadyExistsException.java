/*
 * Unchecked exception that only hands its message to RuntimeException.
 */
package com.valdador.pwfl.archive.exception;

public class LinkAlreadyExistsException extends RuntimeException {

    public LinkAlreadyExistsException(String message) {
        super(message);
    }
}
