/*
 * Logout status codes whose toString gives the text value, such as "AuthnFailed", not the constant
 * name.
 */
package com.valdador.pwfl.security;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum SSOLogoutStatusCode {
    SUCCESS("Success"),
    AUTHN_FAILED("AuthnFailed");

    private final String value;
    @Override
    public String toString() {
        return value;
    }
}
