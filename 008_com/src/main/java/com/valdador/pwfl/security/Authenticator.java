package com.valdador.pwfl.security;

import com.valdador.plugin.framework.service.Provides;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One implementation per external sign-in method. It adds the SAML-style single logout calls to
 * the post-authentication hooks it inherits.
 */
@Provides(Authenticator.class)
public interface Authenticator extends PostAuthenticationHandler {
    /**
     * Name of authenticator
     */
    String getName();

    /**
     * Authenticate user based on implemented authentication method
     */
    AuthenticationResult authenticate(HttpServletRequest request);

    /**
     * Definition of authentication button
     */
    AuthenticationButton authenticationButtonDefinition();

    /**
     * Create logout request
     */
    String getLogoutRequest(HttpServletRequest request);

    /**
     * Validate logout request
     */
    boolean validLogoutRequest(HttpServletRequest request,
                               HttpServletResponse response,
                               String nameIdentifier,
                               @Nullable String sessionIndex) throws Exception;

    /**
     * Get name id from logout request.
     */
    String getNameIdFromLogoutRequest(String samlRequest) throws Exception;

    /**
     * Create logout response
     */
    String getLogoutResponse(HttpServletRequest request);

    /**
     * Validate logout response
     */
    boolean validLogoutResponse(HttpServletRequest request, HttpServletResponse response, String samlResponse)
            throws Exception;

    /**
     * Send logout response
     */
    void sendLogoutResponse(HttpServletRequest request, HttpServletResponse response,
                            String inResponseTo, SSOLogoutStatusCode statusCode) throws Exception;

    /**
     * Send logout request.
     * It is used for initiating logout from Service Provider side.
     * You will probably need logout from external IDP.
     *
     * @param userName name of the user to log out from external service.
     * @return true if logout request was successfully send. False otherwise.
     * @throws Exception when other exception occured.
     */
    default boolean sendLogoutRequest(HttpServletRequest request, HttpServletResponse response, String userName) throws Exception {
        // The default sends nothing and returns false, so an authenticator that does not override
        // this offers no logout started from this side.
        return false;
    }

    /**
     * Allow logout from external service if it supports SAML2 logout service.
     *
     * @return true if logout from external service is supported and enabled or false otherwise
     */
    boolean allowExternalLogout();

}
