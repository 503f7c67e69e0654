/*
 * Ways a mail account can authenticate: none, password or OAuth.
 */
package com.valdador.pwfl.administration.email.configuration;

public enum EmailAuthenticationMethod {
    NONE,
    PASSWORD,
    OAUTH
}
