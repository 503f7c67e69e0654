package com.talrarex.ldap;

import com.talrarex.security.authentication.LdapAuthenticator;
import com.valdador.pwfl.administration.user.Deactivation;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.license.exceptions.TooManyUsersException;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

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
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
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
	private static final String MEMBER_OF = "memberOf";

	public LDAPManager() {
	}

	/** Whether the server of the domain (its id) accepts the login with the password. */
	public boolean AuthorizeUserInDomain(String login, String password, String domainId) {
		if (StringUtils.isEmpty(password)) {
			return false;
		}
		try {
			LdapAuthenticator.bind(SpringContext.getBean(DomainService.class).getDomain(Long.valueOf(domainId)), login, password);
			return true;
		} catch (NamingException e) {
			log.info("The domain {} refused {}: {}", domainId, login, e.getMessage());
			return false;
		}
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
		for (LdapEntry entry : searchUsers(domain, domain.getDomainBaseSearch(), StringUtils.defaultIfBlank(filter, DEFAULT_FILTER))) {
			User found = entry.user();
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
				takeServerData(user, found);
				userService.updateUser(user);
				userService.addUserToGroup(userName, groupName);
				log.info("User {} updated from domain {}", userName, domainName);
			}
		}
	}

	/**
	 * The scheduled import (ImportFromLDAP): the users the filter finds under the DN path (the domain's search base
	 * when empty). A new user is added while the licence allows more users, with the groups of the default user;
	 * with synchronize a known user gets the server's data, else it is left as it is. Users go to the default group
	 * (toDefaultGroup) and to the groups their entries are members of (toLdapGroup; missing ones made with
	 * createGroup), less the excluded groups. With synchronize, the domain's users of the deactivation groups
	 * ("&lt;all&gt;" for every group) that the server no longer lists are deactivated.
	 */
	public static void addUsersFromLdap(String domainName, String dnPath, String filter, String defaultGroup,
			boolean toDefaultGroup, boolean toLdapGroup, boolean createGroup, boolean synchronize,
			String deactivationUsersFromGroups, String defaultUser, String excludedGroups,
			boolean skipSubstitutions, boolean skipNotifications) throws TooManyUsersException {
		try {
			importUsers(domainName, dnPath, filter, defaultGroup, toDefaultGroup, toLdapGroup, createGroup, synchronize,
					deactivationUsersFromGroups, defaultUser, excludedGroups, skipSubstitutions, skipNotifications);
		} catch (TooManyUsersException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("The import from domain " + domainName + " failed", e);
		}
	}

	private static void importUsers(String domainName, String dnPath, String filter, String defaultGroup,
			boolean toDefaultGroup, boolean toLdapGroup, boolean createGroup, boolean synchronize,
			String deactivationUsersFromGroups, String defaultUser, String excludedGroups,
			boolean skipSubstitutions, boolean skipNotifications) throws Exception {
		Domain domain = SpringContext.getBean(DomainService.class).getByName(domainName);
		if (domain == null) {
			throw new IllegalArgumentException("No domain " + domainName);
		}
		UserService userService = ServiceFactory.getUserService();
		List<String> excluded = names(excludedGroups);
		User template = StringUtils.isBlank(defaultUser) ? null : userService.getUser(defaultUser, "groups");
		Set<String> found = new HashSet<>();
		List<LdapEntry> entries = searchUsers(domain, StringUtils.defaultIfBlank(dnPath, domain.getDomainBaseSearch()),
				StringUtils.defaultIfBlank(filter, DEFAULT_FILTER));
		for (LdapEntry entry : entries) {
			String userName = domainName + "/" + entry.user().getUserName().toLowerCase(Locale.ROOT);
			found.add(userName);
			List<String> groups = new ArrayList<>();
			if (toDefaultGroup && StringUtils.isNotBlank(defaultGroup)) {
				groups.add(defaultGroup);
			}
			if (toLdapGroup) {
				groups.addAll(entry.groups());
			}
			groups.removeIf(group -> excluded.contains(group) || (userService.getGroup(group) == null && !createGroup));
			for (String group : groups) {
				if (userService.getGroup(group) == null) {
					userService.createGroup(new UserGroup(group));
				}
			}
			User user = userService.getUser(userName, true, "groups");
			if (user == null) {
				if (!LicenseVerificator.isNextUserAllowed()) {
					throw new TooManyUsersException("The licence allows no more users: " + userName);
				}
				User created = entry.user();
				created.setUserName(userName);
				List<Long> groupIds = new ArrayList<>();
				groups.forEach(group -> groupIds.add(userService.getGroup(group).getObjectId()));
				if (template != null) {
					template.getGroups().forEach(group -> groupIds.add(group.getObjectId()));
				}
				userService.createUser(created, groupIds.stream().distinct().toList(), null);
				log.info("User {} imported from domain {}", userName, domainName);
			} else if (synchronize) {
				takeServerData(user, entry.user());
				userService.updateUser(user);
				userService.addUserToGroups(userName, groups);
				log.info("User {} updated from domain {}", userName, domainName);
			}
		}
		if (synchronize && StringUtils.isNotBlank(deactivationUsersFromGroups)) {
			List<String> deactivationGroups = names(deactivationUsersFromGroups);
			List<User> domainUsers = deactivationGroups.contains("<all>")
					? SpringContext.getBean(UserFinder.class).findByCriteria(DetachedCriteria.forClass(User.class)
							.add(Restrictions.like("userName", domainName + "/", MatchMode.START)), null, null, false)
					: SpringContext.getBean(UserFinder.class).findByGroups(deactivationGroups);
			for (User user : domainUsers) {
				if (user.getUserName().startsWith(domainName + "/") && !found.contains(user.getUserName())
						&& userService.isActive(user.getUserName())) {
					Deactivation deactivation = Deactivation.create(user.getUserName());
					deactivation.setSkipSubstitutions(skipSubstitutions);
					deactivation.setSkipNotifications(skipNotifications);
					userService.deactivateUser(deactivation);
					log.info("User {} of domain {} is no longer on its server: deactivated", user.getUserName(), domainName);
				}
			}
		}
	}

	/** Names separated by commas or semicolons. */
	private static List<String> names(String list) {
		return Arrays.stream(StringUtils.defaultString(list).split("[,;]")).map(String::trim)
				.filter(StringUtils::isNotBlank).toList();
	}

	/** A known user takes the server's data of its entry. */
	private static void takeServerData(User user, User found) {
		user.setFirstName(found.getFirstName());
		user.setLastName(found.getLastName());
		user.setEmail(found.getEmail());
		user.setNumber(found.getNumber());
	}

	/** An entry of the server: the user named by its login, with the groups it is a member of. */
	private record LdapEntry(User user, List<String> groups) {
	}

	/** The entries the filter finds under the search base. */
	private static List<LdapEntry> searchUsers(Domain domain, String base, String filter) throws NamingException {
		String loginAttribute = StringUtils.defaultIfBlank(domain.getUsernameMapping(), "sAMAccountName");
		String[] attributes = { loginAttribute, domain.getFirstnameMapping(), domain.getLastnameMapping(),
				domain.getEmailMapping(), domain.getNumberMapping(), MEMBER_OF };
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		controls.setReturningAttributes(Arrays.stream(attributes).filter(StringUtils::isNotBlank).toArray(String[]::new));
		List<LdapEntry> users = new ArrayList<>();
		LdapContext context = connect(domain);
		try {
			NamingEnumeration<SearchResult> results = context.search(StringUtils.defaultString(base), filter, controls);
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
				List<String> groups = new ArrayList<>();
				Attribute memberOf = entry.get(MEMBER_OF);
				for (int i = 0; memberOf != null && i < memberOf.size(); i++) {
					// the group's common name, the first part of its DN
					groups.add(StringUtils.substringBefore(StringUtils.substringAfter(memberOf.get(i).toString(), "="), ","));
				}
				users.add(new LdapEntry(user, groups));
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
