package com.talrarex.security.authentication;

import com.talrarex.ldap.LdapErrorCodes;
import com.talrarex.security.WorkflowPrincipal;
import com.valdador.pwfl.administration.authentication.LoginType;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.util.SpringContext;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;

/**
 * Authenticates a user of an LDAP domain: the domain's server must accept a bind with the name
 * (put into the domain's user name template at "%s", else name@domain) and the password given.
 * A refused bind keeps the server's message and its error code.
 */
public class LdapAuthenticator extends AbstractAuthenticator {

	private LdapErrorCodes errorCode = LdapErrorCodes.UNKNOWN;
	private String errorMessage = "";

	public LdapAuthenticator(WorkflowPrincipal principal, HttpSession session) {
		super(principal, session, LoginType.LDAP);
	}

	@Override
	protected boolean checkCredentials(User user) {
		if (user == null || StringUtils.isEmpty(principal.getPassword())) {
			return false;
		}
		Domain domain = SpringContext.getBean(DomainService.class).getDomain(Long.valueOf(principal.getDomainId()));
		try {
			bind(domain, principal.getUsername(), principal.getPassword());
			return true;
		} catch (NamingException e) {
			errorMessage = String.valueOf(e.getMessage());
			errorCode = LdapErrorCodes.extractCodeFromErrorMessage(errorMessage);
			return false;
		}
	}

	/**
	 * Binds to the domain's server as the login (put into the domain's user name template at "%s",
	 * else login@domain) with the password; a refused bind throws the server's exception.
	 */
	public static void bind(Domain domain, String login, String password) throws NamingException {
		new InitialDirContext(bindEnvironment(domain, login, password)).close();
	}

	/** The environment of a bind to the domain's server as the login with the password. */
	public static Hashtable<String, String> bindEnvironment(Domain domain, String login, String password) {
		String template = domain.getUsernameTemplate();
		String bindName = StringUtils.contains(template, "%s") ? template.replace("%s", login) : login + "@" + domain.getDomainName();
		boolean ssl = Boolean.TRUE.equals(domain.getLdapOverSsl());
		Hashtable<String, String> environment = new Hashtable<>();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		environment.put(Context.PROVIDER_URL, (ssl ? "ldaps://" : "ldap://") + domain.getDomainServerAdres() + ":"
				+ (domain.getDomainServerPort() != null ? domain.getDomainServerPort() : ssl ? 636 : 389));
		environment.put(Context.SECURITY_AUTHENTICATION, "simple");
		environment.put(Context.SECURITY_PRINCIPAL, bindName);
		environment.put(Context.SECURITY_CREDENTIALS, password);
		return environment;
	}

	public LdapErrorCodes getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
