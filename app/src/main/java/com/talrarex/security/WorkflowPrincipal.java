package com.talrarex.security;

import lombok.Getter;
import lombok.Setter;

/**
 * Who logs in: the user name and password given, and the domain (its id and name) when the user
 * logs in through an LDAP domain rather than as a user of the program itself.
 */
@Getter
@Setter
public class WorkflowPrincipal {

	private String username;
	private String password;
	private String domainId;
	private String domainName;
	private boolean mobile;

	public WorkflowPrincipal(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public WorkflowPrincipal(String username, String password, String domainId, String domainName) {
		this(username, password);
		this.domainId = domainId;
		this.domainName = domainName;
	}

	public boolean isDomainUser() {
		return domainId != null;
	}
}
