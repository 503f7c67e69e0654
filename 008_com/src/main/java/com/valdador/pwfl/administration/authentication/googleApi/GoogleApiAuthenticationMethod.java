/*
 * Lists the two Google API authentication methods: workspace and OAuth.
 */
package com.valdador.pwfl.administration.authentication.googleApi;

public enum GoogleApiAuthenticationMethod {
    WORKSPACE,
    OAUTH
}
