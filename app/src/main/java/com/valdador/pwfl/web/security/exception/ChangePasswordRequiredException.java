package com.valdador.pwfl.web.security.exception;

/**
 * The user must change the password before logging in (first login).
 */
public class ChangePasswordRequiredException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ChangePasswordRequiredException(String message) {
        super(message);
    }
}
