/*
 * Declares login operations that check a user name and password against an optional authentication
 * source and bind the outcome to a session or request/response pair. The meta-result variants
 * return a UserAuthorizationResult that carries MFA flags, and the authorizeUser overloads return
 * a String.
 */
package com.valdador.pwfl.web.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public interface UserAuthorization {
    /**
     * The useMfa flag and isInvokedFromCurrentUser are passed through to the implementation, which
     * decides what they change.
     */
    UserAuthorizationResult authorizeUserWithMetaResult(String username, String password, Long authSourceId, HttpSession session, boolean isInvokedFromCurrentUser, boolean useMfa);
    UserAuthorizationResult authorizeUserWithMetaResult(String username, String password, Long authSourceId, HttpServletRequest request, HttpServletResponse response, boolean isInvokedFromCurrentUser, boolean useMfa);

    String authorizeUser(String userName, String password, Long authSourceId, HttpSession session, boolean isInvokedFromCurrentUser);

    String authorizeUser(String userName, String password, Long authSourceId, HttpSession session);

    String authorizeUser(String userName, String password, HttpSession session);
}
