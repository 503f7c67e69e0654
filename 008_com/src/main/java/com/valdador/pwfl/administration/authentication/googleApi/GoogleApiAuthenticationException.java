/*
 * Unchecked exception for the Google API authentication package, built from a message only.
 */
package com.valdador.pwfl.administration.authentication.googleApi;

public class GoogleApiAuthenticationException extends RuntimeException {

    public GoogleApiAuthenticationException(String message) {
        super(message);
    }
}
