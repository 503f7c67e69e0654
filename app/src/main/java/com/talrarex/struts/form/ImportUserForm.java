package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * An import of users from a domain's LDAP server: the domain, the LDAP search filter that picks
 * the users and the group they join (empty for the default group of domain users).
 */
@Getter
@Setter
public class ImportUserForm extends ActionForm {

	private String domainId;
	private String searchFilter;
	private String ldapUserGroupName;

	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		return null;
	}
}
