package com.valdador.pwfl.web.exception;

/**
 * An error whose text is shown to the user: getMessage keeps the text for the log, each subclass
 * gives the text for the user.
 */
public abstract class TranslatedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    protected TranslatedException(String message) {
        super(message);
    }

    public abstract String getMessageTranslated();
}
