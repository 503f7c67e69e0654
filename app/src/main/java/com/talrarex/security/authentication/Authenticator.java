package com.talrarex.security.authentication;

import com.valdador.pwfl.security.AuthenticationResult;
import com.valdador.pwfl.security.PostAuthenticationHandler;

/**
 * Checks who logs in: by the password given (the program's users, or a domain's LDAP server), or
 * by the result of an external sign-in.
 */
public interface Authenticator {

	AbstractAuthenticator.InternalAuthenticationResult authenticate();

	AbstractAuthenticator.InternalAuthenticationResult authenticate(AuthenticationResult externalAuthenticationResult,
			PostAuthenticationHandler postAuthenticationHandler);
}
