/*
 * Declares a single call that performs authentication before remote calls.
 */
package com.valdador.pwfl.client.soap;

public interface NAVAuthenticator {
    void authenticate();
}
