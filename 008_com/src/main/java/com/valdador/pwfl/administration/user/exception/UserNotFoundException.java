/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package com.valdador.pwfl.administration.user.exception;

public class UserNotFoundException extends RuntimeException {

    public UserNotFoundException() {

    }

    public UserNotFoundException(String message) {
	super(message);
    }
}
