/*
 * The two HTTP methods, GET and POST, an SSO redirect can use.
 */
package com.valdador.pwfl.security;

public enum SSORedirectType {
    GET,
    POST
}
