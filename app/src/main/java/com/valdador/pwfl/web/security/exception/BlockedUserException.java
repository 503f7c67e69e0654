package com.valdador.pwfl.web.security.exception;

/**
 * The user is blocked after too many failed logins.
 */
public class BlockedUserException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BlockedUserException(String message) {
        super(message);
    }
}
