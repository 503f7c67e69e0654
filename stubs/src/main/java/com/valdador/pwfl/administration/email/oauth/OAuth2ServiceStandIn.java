/* Stand-in for the OAuth2 authorization servers the e-mail configurations sign in to (Microsoft,
 * Google): no provider can be reached from this machine, so no code is exchanged, no connection is
 * made and no token is refreshed; a stored connection is used as it stands. */
package com.valdador.pwfl.administration.email.oauth;

import com.valdador.pwfl.administration.email.oauth.client.OAuth2Client;
import com.valdador.pwfl.administration.email.oauth.connection.ConnectionRefreshException;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2Connection;

import org.springframework.stereotype.Service;

@Service
public class OAuth2ServiceStandIn implements OAuth2Service {

	private static final String NO_PROVIDER = "No OAuth2 authorization server is reachable";

	@Override
	public OAuth2Connection createNewConnection(String code, String clientName, String state, String codeVerifier) {
		throw new IllegalStateException(NO_PROVIDER);
	}

	@Override
	public OAuth2Connection updateConnection(String authorizedClientId, String code, String state, String codeVerifier) {
		throw new IllegalStateException(NO_PROVIDER);
	}

	@Override
	public OAuth2Response exchangeCode(OAuth2Client client, String authorizationCode, String redirectUri, String codeVerifier) {
		throw new IllegalStateException(NO_PROVIDER);
	}

	@Override
	public void refreshConnection(OAuth2Connection connection) throws ConnectionRefreshException {
		throw new ConnectionRefreshException(new IllegalStateException(NO_PROVIDER));
	}

	@Override
	public OAuth2Connection addNewConnection(OAuth2Client client) {
		throw new IllegalStateException(NO_PROVIDER);
	}

	@Override
	public OAuth2Connection getActiveConnection(OAuth2Connection connection) {
		return connection;
	}

	@Override
	public OAuth2Connection getActiveConnection(OAuth2Connection connection, Long clientId) {
		return connection;
	}

	@Override
	public boolean isRefreshTokenExpired(String clientName, String state) {
		return true;
	}
}
