package com.valdador.pwfl.web.security.exception;

/**
 * The user has no right to the resource at all: the fullest lack of a right, answered as one.
 */
public class NoRightsException extends NotFullRightsException {

    private static final long serialVersionUID = 1L;

    public NoRightsException() {
        super();
    }

    public NoRightsException(String message) {
        super(message);
    }
}
