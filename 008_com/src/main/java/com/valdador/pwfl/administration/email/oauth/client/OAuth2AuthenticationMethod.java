/*
 * Names the two ways a client can obtain OAuth2 tokens.
 */
package com.valdador.pwfl.administration.email.oauth.client;

public enum OAuth2AuthenticationMethod {
    AUTHORIZATION_CODE,
    CLIENT_CREDENTIALS
}
