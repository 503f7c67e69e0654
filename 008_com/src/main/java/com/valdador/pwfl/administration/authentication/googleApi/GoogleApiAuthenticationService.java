/*
 * Extends EditableService for Google API authentication records with lookup and connection
 * operations. Connection attempts report through GoogleApiConnectionResult.
 */
package com.valdador.pwfl.administration.authentication.googleApi;

import com.valdador.pwfl.support.EditableService;

import java.util.Optional;

public interface GoogleApiAuthenticationService extends EditableService<GoogleApiAuthentication, String> {

    /**
     * Returns an Optional, so callers must handle the case where no default is found.
     */
    Optional<GoogleApiAuthentication> findDefaultConfiguration(String... pars);

    String getOauthUrl(GoogleApiAuthentication authentication);

    GoogleApiConnectionResult connect(GoogleApiAuthentication authentication);

    GoogleApiConnectionResult testConnection(GoogleApiAuthentication authentication);

    /**
     * Declares a checked Exception, so callers must catch or propagate it.
     */
    void saveRefreshToken(String id, String refreshToken) throws Exception;
}
