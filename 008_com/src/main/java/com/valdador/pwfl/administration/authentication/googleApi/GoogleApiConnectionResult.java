/*
 * Immutable outcome of a Google API connection attempt, created only through its static factories.
 * success carries no messages, successWithMessage sets only the success message, and error marks
 * failure and sets only the error message.
 */
package com.valdador.pwfl.administration.authentication.googleApi;

import lombok.Getter;

@Getter
public class GoogleApiConnectionResult {
    private final boolean success;
    private final String successMessage;
    private final String errorMessage;

    /**
     * The constructor is private, which keeps errorMessage null on success and successMessage null
     * on failure.
     */
    private GoogleApiConnectionResult(boolean success, String successMessage, String errorMessage) {
        this.success = success;
        this.successMessage = successMessage;
        this.errorMessage = errorMessage;
    }

    public static GoogleApiConnectionResult success() {
        return new GoogleApiConnectionResult(true, null, null);
    }

    public static GoogleApiConnectionResult successWithMessage(String successMessage) {
        return new GoogleApiConnectionResult(true, successMessage, null);
    }

    public static GoogleApiConnectionResult error(String errorMessage) {
        return new GoogleApiConnectionResult(false, null, errorMessage);
    }
}
