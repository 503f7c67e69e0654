/*
 * Stand-in for the Google Drive API client (Google's servers can't be reached from here), at the seam the OAuth2
 * callback calls: the OAuth client's secrets are made from the configuration, and the credential its sign-in gives is
 * kept for the configuration, as the client a real Drive connection would be built on.
 */
package com.valdador.pwfl.google.drive;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiAuthentication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class GoogleDriveApiClient {

	/** The credential of each configuration's sign-in, by the configuration's id. */
	private final Map<String, Credential> credentials = new ConcurrentHashMap<>();

	public GoogleClientSecrets getOauthClintSecrets(GoogleApiAuthentication configuration) {
		GoogleClientSecrets.Details details = new GoogleClientSecrets.Details()
				.setClientId(configuration.getClientId())
				.setClientSecret(configuration.getDecryptedClientSecret())
				.setAuthUri(configuration.getAuthUri())
				.setTokenUri(configuration.getTokenUri());
		return new GoogleClientSecrets().setWeb(details);
	}

	public void initDriveApiClient(Credential credential, GoogleApiAuthentication configuration) {
		credentials.put(configuration.getId(), credential);
	}
}
