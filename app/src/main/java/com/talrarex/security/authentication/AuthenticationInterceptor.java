/*
 * Keeps one shared instance that, before a login, passes the principal's user name through every
 * AuthenticationInterceptorService bean in the Spring context and writes each result back into the
 * principal, so the user lookup that follows uses the rewritten name.
 */
package com.talrarex.security.authentication;

import com.talrarex.security.WorkflowPrincipal;
import com.valdador.pwfl.administration.authentication.AuthenticationInterceptorService;
import com.valdador.pwfl.administration.authentication.LoginType;
import com.valdador.pwfl.util.SpringContext;

/**
 * Runs the program's AuthenticationInterceptorService beans before a login: each may change the
 * name the user logs in with.
 */
public final class AuthenticationInterceptor {

	private static final AuthenticationInterceptor INSTANCE = new AuthenticationInterceptor();

	private AuthenticationInterceptor() {
	}

	public static AuthenticationInterceptor getInterceptor() {
		return INSTANCE;
	}

	public void beforeSystemLogin(WorkflowPrincipal principal, LoginType loginType) {
		for (AuthenticationInterceptorService service : SpringContext.getInstance()
				.getBeansOfType(AuthenticationInterceptorService.class).values()) {
			// Each bean receives the name the previous bean returned, so the last bean's result is
			// the one that stays.
			principal.setUsername(service.runBeforeSystemLogin(principal.getUsername(), loginType));
		}
	}
}
