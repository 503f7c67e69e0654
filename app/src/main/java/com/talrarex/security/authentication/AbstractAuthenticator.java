package com.talrarex.security.authentication;

import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.util.SessionManager;
import com.valdador.pwfl.administration.authentication.LoginType;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.security.AuthenticationResult;
import com.valdador.pwfl.security.PostAuthenticationHandler;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The common part of the authenticators: the user of the principal's name (after the
 * interceptors), the check of its credentials by the subclass, and the result that registers the
 * user in the session. A logged-in session carries "username" (the user's name, which
 * ActiveSessionFilter and the actions read) and "originalusername" (the name as given at login).
 */
public abstract class AbstractAuthenticator implements Authenticator {

	public static final String USERNAME_ATTRIBUTE = "username";
	public static final String ORIGINAL_USERNAME_ATTRIBUTE = "originalusername";

	protected final WorkflowPrincipal principal;
	protected final HttpSession session;
	private final LoginType loginType;

	protected AbstractAuthenticator(WorkflowPrincipal principal, HttpSession session, LoginType loginType) {
		this.principal = principal;
		this.session = session;
		this.loginType = loginType;
	}

	/** Whether the credentials of the principal are those of the user (null when it does not exist). */
	protected abstract boolean checkCredentials(User user);

	@Override
	public InternalAuthenticationResult authenticate() {
		String originalUserName = principal.getUsername();
		AuthenticationInterceptor.getInterceptor().beforeSystemLogin(principal, loginType);
		User user = findUser(principal.getUsername());
		return new InternalAuthenticationResult(user, checkCredentials(user), loginType, originalUserName);
	}

	@Override
	public InternalAuthenticationResult authenticate(AuthenticationResult externalAuthenticationResult,
			PostAuthenticationHandler postAuthenticationHandler) {
		AuthenticationInterceptor.getInterceptor().beforeSystemLogin(principal, LoginType.SSO);
		User user = findUser(principal.getUsername());
		boolean authenticated = user != null && externalAuthenticationResult.isSuccess();
		return new InternalAuthenticationResult(user, authenticated, LoginType.SSO, externalAuthenticationResult.getUserName());
	}

	protected User findUser(String userName) {
		return userName == null ? null : ServiceFactory.getUserService().getUser(userName);
	}

	/**
	 * The outcome of a login: whether the user exists, whether it is authenticated, and how.
	 */
	public class InternalAuthenticationResult {

		private final User user;
		private final boolean authenticated;
		private final LoginType authenticationMethod;
		private final String originalUserName;

		InternalAuthenticationResult(User user, boolean authenticated, LoginType authenticationMethod, String originalUserName) {
			this.user = user;
			this.authenticated = authenticated;
			this.authenticationMethod = authenticationMethod;
			this.originalUserName = originalUserName;
		}

		public boolean userExists() {
			return user != null;
		}

		public User getUser() {
			return user;
		}

		public boolean authenticated() {
			return authenticated;
		}

		public LoginType getAuthenticationMethod() {
			return authenticationMethod;
		}

		/**
		 * Registers the authenticated user in the session of the login (its other sessions end
		 * where only one is allowed) and returns that session.
		 */
		public Object registrateInSession() {
			return register(session);
		}

		/**
		 * As {@link #registrateInSession()}, in a new session that takes over the attributes of the
		 * session of the login, so that the id the user had before logging in is not the id of its
		 * logged-in session.
		 */
		public Object registrateInSession(HttpServletRequest request, HttpServletResponse response) {
			HttpSession old = request.getSession(false);
			Map<String, Object> attributes = new HashMap<>();
			if (old != null) {
				for (String name : Collections.list(old.getAttributeNames())) {
					attributes.put(name, old.getAttribute(name));
				}
				old.invalidate();
			}
			HttpSession renewed = request.getSession(true);
			attributes.forEach(renewed::setAttribute);
			return register(renewed);
		}

		public void invalidateInSession() {
			session.removeAttribute(USERNAME_ATTRIBUTE);
			session.removeAttribute(ORIGINAL_USERNAME_ATTRIBUTE);
		}

		private HttpSession register(HttpSession target) {
			if (!authenticated) {
				throw new IllegalStateException("User " + originalUserName + " is not authenticated");
			}
			SessionManager.invalidateSession(user.getUserName(), false);
			target.setAttribute(USERNAME_ATTRIBUTE, user.getUserName());
			target.setAttribute(ORIGINAL_USERNAME_ATTRIBUTE, originalUserName);
			return target;
		}
	}
}
