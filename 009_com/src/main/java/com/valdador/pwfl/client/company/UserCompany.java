package com.valdador.pwfl.client.company;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.User;

import java.util.Set;

/*
 * dla uzytkownika zbiera dane o spolkach liczac ze ze jeden uzytkownik moze
 * pracowac dla wiu spolek
 */
public class UserCompany {
	// zbiera kolejno bezposrednie zwierzchnika w danej spolce, spolke i role
	// przypisane do niego
	private User superior;
	/**
	 * This is the topmost unit reached from the position's unit, up to ten steps up, not the
	 * position's own unit.
	 */
	private OrganizationalUnit company;
	private Set<Role> roles;

	/**
	 * superior is the user of the higher position, or of the same position when there is none.
	 * roles are taken as the position holds them.
	 */
	public UserCompany(User superior, OrganizationalUnit company,
			Set<Role> roles) {
		super();
		this.superior = superior;
		this.company = company;
		this.roles = roles;
	}

	public User getSuperior() {
		return superior;
	}

	public void setSuperior(User superior) {
		this.superior = superior;
	}

	public OrganizationalUnit getCompany() {
		return company;
	}

	public void setCompany(OrganizationalUnit company) {
		this.company = company;
	}

	public Set<Role> getRoles() {
		return roles;
	}

	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}
}
