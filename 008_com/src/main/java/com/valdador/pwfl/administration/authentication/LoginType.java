/*
 * Enumerates the five login types passed to the authentication interceptor hooks.
 */
package com.valdador.pwfl.administration.authentication;

public enum LoginType {

    SSO,
    LDAP,
    PLUSWORKFLOW,
    UNIVERSAL_PASSWORD,
    AUTOLOGIN

}
