/*
 * Stand-in for the Microsoft Graph client (Microsoft's servers can't be reached from here), at the seam the OAuth2
 * callback calls: the access token its sign-in gives is kept for the configuration, as the client a real Graph
 * connection would be built on.
 */
package com.valdador.pwfl.microsoft.graph;

import com.valdador.pwfl.administration.authentication.microsoftGraphApi.MicrosoftGraphApiAuthentication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class GraphApiClient {

	/** The access token of each configuration's sign-in, by the configuration's id. */
	private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

	public void initGraphClient(String accessToken, MicrosoftGraphApiAuthentication configuration) {
		accessTokens.put(configuration.getId(), accessToken);
	}
}
