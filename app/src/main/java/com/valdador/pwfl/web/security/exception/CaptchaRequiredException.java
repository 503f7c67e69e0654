package com.valdador.pwfl.web.security.exception;

import com.valdador.pwfl.web.exception.TranslatedException;

/**
 * A captcha must be solved before the next login attempt.
 */
public class CaptchaRequiredException extends TranslatedException {

    private static final long serialVersionUID = 1L;

    public CaptchaRequiredException(String message) {
        super(message);
    }

    @Override
    public String getMessageTranslated() {
        return getMessage();
    }
}
