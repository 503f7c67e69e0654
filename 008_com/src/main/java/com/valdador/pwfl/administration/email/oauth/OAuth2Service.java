package com.valdador.pwfl.administration.email.oauth;

import com.valdador.pwfl.administration.email.oauth.client.OAuth2Client;
import com.valdador.pwfl.administration.email.oauth.connection.ConnectionRefreshException;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2Connection;

import javax.annotation.Nullable;

public interface OAuth2Service {

    OAuth2Connection createNewConnection(String code, String clientName, String state, String codeVerifier);

    OAuth2Connection updateConnection(String authorizedClientId, String code, String state, String codeVerifier);

    /**
     * Exchanges an authorization code for tokens under the OAuth 2.0 code flow. The PKCE code
     * verifier may be null.
     */
    OAuth2Response exchangeCode(
            OAuth2Client client,
            String authorizationCode,
            String redirectUri,
            @Nullable String codeVerifier
    );

    /**
     * A failed refresh is reported through the checked ConnectionRefreshException, so every caller
     * must handle it.
     */
    void refreshConnection(OAuth2Connection connection) throws ConnectionRefreshException;

    /**
     * Add new connection to OAuth2 client.
     *
     * @param client The OAuth2 client.
     * @return The newly created connection.
     */
    OAuth2Connection addNewConnection(OAuth2Client client);

    /**
     * Get the active OAuth2 connection.
     *
     * @return An active OAuth2 connection.
     */
    OAuth2Connection getActiveConnection(OAuth2Connection connection);
    OAuth2Connection getActiveConnection(OAuth2Connection connection, Long clientId);

    boolean isRefreshTokenExpired(String clientName, String state);

}
