package com.valdador.pwfl.web.security.exception;

/**
 * The user lacks a right the action needs; UnauthorizedAdvice answers it with 401.
 */
public class NotFullRightsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotFullRightsException() {
        super();
    }

    public NotFullRightsException(String message) {
        super(message);
    }
}
