/*
 * Checks a login of the program's own users by hashing the given password with the user service
 * and comparing it with the hash stored for the user.
 */
package com.talrarex.security.authentication;

import com.talrarex.security.WorkflowPrincipal;
import com.valdador.pwfl.administration.authentication.LoginType;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.util.ServiceFactory;

import javax.servlet.http.HttpSession;

/**
 * Authenticates the program's own users: the password given must hash to the one stored.
 */
public class SharkAuthenticator extends AbstractAuthenticator {

	public SharkAuthenticator(WorkflowPrincipal principal, HttpSession session) {
		super(principal, session, LoginType.PLUSWORKFLOW);
	}

	@Override
	protected boolean checkCredentials(User user) {
		// A missing user, a user with no stored password, or a login with no password gives false
		// before any hashing is done.
		return user != null && user.getPassword() != null && principal.getPassword() != null
				&& user.getPassword().equals(ServiceFactory.getUserService().hashPassword(principal.getPassword()));
	}
}
