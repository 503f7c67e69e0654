/*
 * Extends EditableService for MicrosoftGraphApiAuthentication with Optional-returning lookups and
 * connection operations. Unlike the Google counterpart, results are
 * MicrosoftGraphApiConnectionResult objects, which can hold several success, warning and error
 * messages at once.
 */
package com.valdador.pwfl.administration.authentication.microsoftGraphApi;

import com.valdador.pwfl.support.EditableService;

import java.util.List;
import java.util.Optional;

public interface MicrosoftGraphApiAuthenticationService extends EditableService<MicrosoftGraphApiAuthentication, String> {

	Optional<MicrosoftGraphApiAuthentication> findById(String id);

    List<MicrosoftGraphApiAuthentication> findAll();

	Optional<MicrosoftGraphApiAuthentication> findDefaultConfiguration(String... pars);

	MicrosoftGraphApiConnectionResult connect(MicrosoftGraphApiAuthentication authentication);

	MicrosoftGraphApiConnectionResult testConnection(MicrosoftGraphApiAuthentication authentication);

	String getOauthUrl(MicrosoftGraphApiAuthentication authentication);

	/**
	 * Declares a checked Exception, so callers must handle or propagate failures.
	 */
	void saveRefreshToken(String id, String refreshToken) throws Exception;
}
