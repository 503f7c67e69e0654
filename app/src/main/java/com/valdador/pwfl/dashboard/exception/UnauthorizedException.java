package com.valdador.pwfl.dashboard.exception;

/**
 * The dashboard belongs to another user, who has not let the logged-in user change it.
 */
public class UnauthorizedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnauthorizedException(String message) {
        super(message);
    }
}
