/*
 * Base class for user-validation failures: each subclass passes its message up to ServiceException
 * and supplies getMessageTranslated, which builds user-facing text.
 */
package com.valdador.pwfl.administration.user.exception;

import com.valdador.pwfl.util.exception.ServiceException;

public abstract class InvalidUserException extends ServiceException {
	
    private static final long serialVersionUID = 1L;

    public InvalidUserException(final Throwable cause) {
	
    }

    public InvalidUserException(String message, Throwable cause) {
	super(message);
    }

    public InvalidUserException(String message) {
	super(message);
    }

    /**
     * Implementations return localized text from a fixed key rather than the constructor message.
     */
    public abstract String getMessageTranslated();

}
