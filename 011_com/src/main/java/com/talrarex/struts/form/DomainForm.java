/*
 * Holds one directory domain's connection, login and attribute mapping settings as posted from a
 * Struts page, with Lombok generating every getter and setter. Struts' own validate hook reports
 * no errors, so checking is left to validateSelectedFields, which must be called separately.
 */
package com.talrarex.struts.form;

import com.talrarex.ldap.LDAPManager;
import com.talrarex.util.Tools;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

@Getter
@Setter
public class DomainForm extends ActionForm {
	private String domainUserPassword;
	private String domainConfUserPassword;
	private String domainBaseSearch;
	private String domainName;
	private String domainUser;
	private String domainServerPort;
	private String domainServer;
	private String domainId;
	private String usernameTemplate;
	private String domainSpnego;
	private String usernameMapping;
	private String firstnameMapping;
	private String lastnameMapping;
	private String emailMapping;
	private String memberMapping;
	private String memberOfMapping;
	private String userAttributeMapping;
	private String groupAttributeMapping;
	private String numberMapping;
	private Boolean ldapOverSsl;
	private Boolean startTLS;

	/**
	 * Returns false at the first failing check: password and confirmation differ, the port is
	 * blank or not parseable as a Long ("389" passes, "ldap" fails), or LDAPManager rejects the
	 * username template. The password must be non-null, since equals is called on it.
	 */
	public boolean validateSelectedFields() {
		if (!this.getDomainUserPassword().equals(this.getDomainConfUserPassword())) {
			return false;
		} else if (StringUtils.isBlank(this.getDomainServerPort())
				|| !Tools.isParseableToType(this.getDomainServerPort(), Long.class)) {
			return false;
		} else {
			if (!LDAPManager.validateTemplate(this.getUsernameTemplate())) {
				return false;
			}
		}
		return true;

	}

	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		return null;
	}

	public void reset(ActionMapping mapping, HttpServletRequest request) {
	}
	
}
