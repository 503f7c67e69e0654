package com.valdador.pwfl.web.security.exception;

import com.valdador.pwfl.web.exception.TranslatedException;

/**
 * The user's password has expired under the password profile.
 */
public class PasswordExpiredException extends TranslatedException {

    private static final long serialVersionUID = 1L;

    public PasswordExpiredException(String message) {
        super(message);
    }

    @Override
    public String getMessageTranslated() {
        return getMessage();
    }
}
