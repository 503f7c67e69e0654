package com.valdador.pwfl.security;

import com.talrarex.security.authentication.LdapAuthenticator;
import com.valdador.pwfl.administration.user.Domain;

import java.nio.charset.StandardCharsets;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Changes the password of a user of an LDAP domain as the user himself: the constructor binds to
 * the domain's server with the user's name (as LdapAuthenticator puts it) and current password, a
 * refused bind throwing the server's exception; changeUserPassword replaces the current password
 * by the new one in the user's entry (found under the domain's search base by its user name
 * attribute); close ends the connection.
 */
public class LdapPasswordChanger {

	private static Logger log = Logger.getLogger(LdapPasswordChanger.class);

	private final Domain domain;
	private final String username;
	private final String currentPassword;
	private final DirContext context;

	public LdapPasswordChanger(Domain domain, String username, String currentPassword) throws NamingException {
		this.domain = domain;
		this.username = username;
		this.currentPassword = currentPassword;
		this.context = new InitialDirContext(LdapAuthenticator.bindEnvironment(domain, username, currentPassword));
	}

	public void changeUserPassword(String newPassword) throws NamingException {
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		controls.setReturningAttributes(new String[0]);
		String attribute = StringUtils.defaultIfBlank(domain.getUsernameMapping(), "sAMAccountName");
		NamingEnumeration<SearchResult> found = context.search(StringUtils.defaultString(domain.getDomainBaseSearch()),
				"(" + attribute + "={0})", new Object[] { username }, controls);
		if (!found.hasMore()) {
			throw new NameNotFoundException("No entry of the user " + username + " under " + domain.getDomainBaseSearch());
		}
		String entry = found.next().getNameInNamespace();
		found.close();
		if ("sAMAccountName".equalsIgnoreCase(attribute)) {
			context.modifyAttributes(entry, new ModificationItem[] {
					new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("unicodePwd", ("\"" + currentPassword + "\"").getBytes(StandardCharsets.UTF_16LE))),
					new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("unicodePwd", ("\"" + newPassword + "\"").getBytes(StandardCharsets.UTF_16LE))) });
			return;
		}
		context.modifyAttributes(entry, new ModificationItem[] {
				new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("userPassword", currentPassword)),
				new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("userPassword", newPassword)) });
	}

	public void close() {
		try {
			context.close();
		} catch (NamingException e) {
			log.warn("Closing the connection to the domain's server failed: " + e.getMessage());
		}
	}
}
