package com.talrarex.security.authentication;

import com.talrarex.security.WorkflowPrincipal;
import com.valdador.pwfl.administration.authentication.LoginType;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.security.AuthenticationResult;

import javax.servlet.http.HttpSession;

/**
 * The authenticator of a login: LDAP for a principal of a domain, the program's own users
 * otherwise; after an external sign-in (SSO, the container's SPNEGO) the user is authenticated by
 * that sign-in's result.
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
		if (externalAuthenticationResult == null) {
			return getAuthenticator(principal, session);
		}
		return new AbstractAuthenticator(principal, session, LoginType.AUTOLOGIN) {
			@Override
			protected boolean checkCredentials(User user) {
				return user != null && externalAuthenticationResult.isSuccess();
			}
		};
	}
}
