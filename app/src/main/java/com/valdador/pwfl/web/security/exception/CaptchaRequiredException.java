package com.valdador.pwfl.web.security.exception;

/**
 * A captcha must be solved before the next login attempt.
 */
public class CaptchaRequiredException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CaptchaRequiredException(String message) {
        super(message);
    }
}
