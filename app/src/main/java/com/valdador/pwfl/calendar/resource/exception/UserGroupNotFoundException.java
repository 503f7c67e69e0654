/*
 * Unchecked exception holding only a plain text message, passed unchanged to RuntimeException.
 */
package com.valdador.pwfl.calendar.resource.exception;

public class UserGroupNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UserGroupNotFoundException(String message) {
        super(message);
    }
}
