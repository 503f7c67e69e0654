package com.valdador.pwfl.web.security.exception;

/**
 * The user's password has expired under the password profile.
 */
public class PasswordExpiredException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PasswordExpiredException(String message) {
        super(message);
    }
}
