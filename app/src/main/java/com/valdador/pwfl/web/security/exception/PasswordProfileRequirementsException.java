package com.valdador.pwfl.web.security.exception;

/**
 * The current password does not meet the user's password profile.
 */
public class PasswordProfileRequirementsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PasswordProfileRequirementsException(String message) {
        super(message);
    }
}
