/*
 * Declares a contract that supplies an OAuth access token and can obtain a refreshed one, either
 * possibly absent.
 */
package com.valdador.pwfl.security.oauth;

import com.valdador.plugin.framework.service.Provides;

import java.util.Optional;

@Provides(OAuthTokenProvider.class)
public interface OAuthTokenProvider {
    Optional<String> getAccessToken();
    Optional<String> refreshAccessToken();
}
