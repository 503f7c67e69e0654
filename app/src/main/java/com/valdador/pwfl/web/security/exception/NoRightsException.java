package com.valdador.pwfl.web.security.exception;

/**
 * The user has no right to the resource at all.
 */
public class NoRightsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NoRightsException() {
        super();
    }

    public NoRightsException(String message) {
        super(message);
    }
}
