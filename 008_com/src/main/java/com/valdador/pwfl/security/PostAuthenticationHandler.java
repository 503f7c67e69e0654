/*
 * Extension points used around authentication, each with a default that does nothing or supplies
 * no configuration, so implementers override only what they need.
 */
package com.valdador.pwfl.security;

import com.coveo.saml.SamlException;
import com.valdador.plugin.framework.service.Provides;
import com.valdador.pwfl.security.extraverifiers.ExtraAuthVerifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

@Provides(PostAuthenticationHandler.class)
public interface PostAuthenticationHandler {

    /**
     * Allows to perform operations after authentication
     */
    default void afterSuccessLogIn(HttpServletRequest request) throws SamlException {
    }

    /**
     * Allows to define custom event/action redirects.
     */
    default Map<RedirectEvent, CustomRedirectInfo> getRedirections() {
        // An empty map rather than null, so looking up any event simply returns null.
        return new HashMap<>();
    }

    default UserCreationStrategyDuringAuthentication getUserCreationStrategyDuringAuthentication() {
        // Null by default, so readers of this strategy must handle its absence.
        return null;
    }

    default List<ExtraAuthVerifier> getExtraAuthVerifiers() {
        // Null rather than an empty list by default, so readers must check for null.
        return null;
    }


}
