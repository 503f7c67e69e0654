package com.valdador.pwfl.web.security.exception;

import com.valdador.pwfl.web.exception.TranslatedException;

/**
 * The current password does not meet the user's password profile.
 */
public class PasswordProfileRequirementsException extends TranslatedException {

    private static final long serialVersionUID = 1L;

    public PasswordProfileRequirementsException(String message) {
        super(message);
    }

    @Override
    public String getMessageTranslated() {
        return getMessage();
    }
}
