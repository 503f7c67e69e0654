package com.talrarex.ldap;

import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.license.exceptions.TooManyUsersException;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's users from the LDAP servers of its domains: a domain (pm_domainservers) names
 * the server, the account that searches it, the base of the search and the attributes that hold
 * a user's name, first and last name, e-mail and number.
 */
public final class LDAPManager {

	private static final Logger log = LoggerFactory.getLogger(LDAPManager.class);

	/** Where a username template puts the login of the user, e.g. "%s@example.com" (as LdapAuthenticator binds). */
	private static final String USERNAME_PLACEHOLDER = "%s";
	private static final String DEFAULT_FILTER = "(objectClass=person)";

	private LDAPManager() {
	}

	/** A template is empty (the login as it is) or puts the login somewhere. */
	public static boolean validateTemplate(String usernameTemplate) {
		return StringUtils.isBlank(usernameTemplate) || usernameTemplate.contains(USERNAME_PLACEHOLDER);
	}

	/**
	 * Brings in the users the filter finds on the domain's server as "domain/login" in the group
	 * (made when missing): a new user is added while the licence allows more users, a known one
	 * gets the server's data and the group.
	 */
	public static void addUsersFromLdap(String domainName, String filter, String groupName)
			throws Exception {
		Domain domain = SpringContext.getBean(DomainService.class).getByName(domainName);
		if (domain == null) {
			throw new IllegalArgumentException("No domain " + domainName);
		}
		UserService userService = ServiceFactory.getUserService();
		if (userService.getGroup(groupName) == null) {
			userService.createGroup(new UserGroup(groupName));
		}
		for (User found : searchUsers(domain, StringUtils.defaultIfBlank(filter, DEFAULT_FILTER))) {
			String userName = domainName + "/" + found.getUserName().toLowerCase(Locale.ROOT);
			User user = userService.getUser(userName, true, "groups");
			if (user == null) {
				if (!LicenseVerificator.isNextUserAllowed()) {
					throw new TooManyUsersException("The licence allows no more users: " + userName);
				}
				found.setUserName(userName);
				userService.createUser(found, groupName);
				log.info("User {} imported from domain {}", userName, domainName);
			} else {
				user.setFirstName(found.getFirstName());
				user.setLastName(found.getLastName());
				user.setEmail(found.getEmail());
				user.setNumber(found.getNumber());
				userService.updateUser(user);
				userService.addUserToGroup(userName, groupName);
				log.info("User {} updated from domain {}", userName, domainName);
			}
		}
	}

	/** The entries the filter finds under the domain's search base, as users named by their login. */
	private static List<User> searchUsers(Domain domain, String filter) throws NamingException {
		String loginAttribute = StringUtils.defaultIfBlank(domain.getUsernameMapping(), "sAMAccountName");
		String[] attributes = { loginAttribute, domain.getFirstnameMapping(), domain.getLastnameMapping(),
				domain.getEmailMapping(), domain.getNumberMapping() };
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		controls.setReturningAttributes(Arrays.stream(attributes).filter(StringUtils::isNotBlank).toArray(String[]::new));
		List<User> users = new ArrayList<>();
		LdapContext context = connect(domain);
		try {
			NamingEnumeration<SearchResult> results = context.search(StringUtils.defaultString(domain.getDomainBaseSearch()), filter, controls);
			while (results.hasMore()) {
				Attributes entry = results.next().getAttributes();
				String login = value(entry, loginAttribute);
				if (StringUtils.isBlank(login)) {
					continue;
				}
				User user = new User(login, null);
				user.setFirstName(value(entry, domain.getFirstnameMapping()));
				user.setLastName(value(entry, domain.getLastnameMapping()));
				user.setEmail(value(entry, domain.getEmailMapping()));
				user.setNumber(value(entry, domain.getNumberMapping()));
				users.add(user);
			}
		} finally {
			context.close();
		}
		return users;
	}

	/** A connection to the domain's server (LDAPS or StartTLS when set), bound as its search account. */
	private static LdapContext connect(Domain domain) throws NamingException {
		Hashtable<String, Object> environment = new Hashtable<>();
		boolean ssl = Boolean.TRUE.equals(domain.isLdapOverSsl());
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		environment.put(Context.PROVIDER_URL, (ssl ? "ldaps://" : "ldap://") + domain.getDomainServerAdres() + ":" + domain.getDomainServerPort());
		environment.put("com.sun.jndi.ldap.connect.timeout", "10000");
		boolean startTls = !ssl && Boolean.TRUE.equals(domain.isStartTLS());
		if (!startTls) {
			credentials(environment, domain);
		}
		LdapContext context = new InitialLdapContext(environment, null);
		if (startTls) {
			try {
				((StartTlsResponse) context.extendedOperation(new StartTlsRequest())).negotiate();
			} catch (IOException e) {
				context.close();
				throw (NamingException) new CommunicationException("StartTLS failed").initCause(e);
			}
			credentials(environment, domain);
			// the account binds on the next operation, over the secured connection
			for (String key : new String[] { Context.SECURITY_AUTHENTICATION, Context.SECURITY_PRINCIPAL, Context.SECURITY_CREDENTIALS }) {
				if (environment.containsKey(key)) {
					context.addToEnvironment(key, environment.get(key));
				}
			}
		}
		return context;
	}

	private static void credentials(Hashtable<String, Object> environment, Domain domain) {
		if (StringUtils.isNotBlank(domain.getDomainUser())) {
			environment.put(Context.SECURITY_AUTHENTICATION, "simple");
			environment.put(Context.SECURITY_PRINCIPAL, domain.getDomainUser());
			environment.put(Context.SECURITY_CREDENTIALS, StringUtils.defaultString(domain.getDecryptedPassword()));
		}
	}

	private static String value(Attributes entry, String attributeName) throws NamingException {
		if (StringUtils.isBlank(attributeName)) {
			return null;
		}
		Attribute attribute = entry.get(attributeName);
		return attribute == null || attribute.get() == null ? null : attribute.get().toString();
	}
}
