package com.talrarex.security.authentication;

import com.talrarex.security.WorkflowPrincipal;
import com.valdador.pwfl.security.AuthenticationResult;

import javax.servlet.http.HttpSession;

/**
 * The authenticator of a login: LDAP for a principal of a domain, the program's own users
 * otherwise (an external sign-in result is checked by the same authenticator).
 */
public final class AuthenticatorFactory {

	private AuthenticatorFactory() {
	}

	public static Authenticator getAuthenticator(WorkflowPrincipal principal, HttpSession session) {
		return principal.isDomainUser() ? new LdapAuthenticator(principal, session)
				: new SharkAuthenticator(principal, session);
	}

	public static Authenticator getAuthenticator(WorkflowPrincipal principal, HttpSession session,
			AuthenticationResult externalAuthenticationResult) {
		return externalAuthenticationResult != null ? new SharkAuthenticator(principal, session)
				: getAuthenticator(principal, session);
	}
}
