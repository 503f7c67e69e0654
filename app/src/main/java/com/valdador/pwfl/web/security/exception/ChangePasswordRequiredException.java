package com.valdador.pwfl.web.security.exception;

import com.valdador.pwfl.web.exception.TranslatedException;

/**
 * The user must change the password before logging in (first login).
 */
public class ChangePasswordRequiredException extends TranslatedException {

    private static final long serialVersionUID = 1L;

    public ChangePasswordRequiredException(String message) {
        super(message);
    }

    @Override
    public String getMessageTranslated() {
        return getMessage();
    }
}
