/*
 * Events that getRedirections in PostAuthenticationHandler can map to a custom redirect.
 */
package com.valdador.pwfl.security;

public enum RedirectEvent {
    MANUAL_LOGOUT,
    AUTOMATIC_LOGOUT,
    AUTHENTICATION_FAILED
}
