/*
 * Holds user account data from a Struts request: domain, names, email, number, group, positions
 * and password fields, plus two blocked flags that default to false. Hand-written setters replace
 * the Lombok ones for most strings and trim surrounding whitespace, keeping null as null.
 * domainName and newDomainName keep their Lombok setters and are stored untrimmed. reset does
 * nothing, so earlier values are kept.
 */
package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

@Getter
@Setter
public class UserDataForm extends ActionForm {

	/**
	 * ActionForm is Serializable, and a fixed id keeps serialized instances readable after the
	 * class is recompiled.
	 */
	private static final long serialVersionUID = 3273635753292248718L;
	private String domainName;
	private String newDomainName;
	private String userName;
	private String userEmail;
	private String userLastName;	
	private String userPassword;
	private String userConfPassword;
	private String userOldPassword;
	private String userFirstName;
	private String userGroupName;
	private String userNumber;
	private String userPositionsName;
	private String userPositionsId;
	private String userNewName;
	private String userConfNewName;
	
	//status uzytkownika
	private Boolean userBlocked = false;
	//zablokowane przez administratora
	private Boolean blockedByAdmin = false;
	
	@Override
	public void reset(final ActionMapping mapping,final HttpServletRequest request){
	}

	/**
	 * Each setter below follows the same rule: "  jan " is stored as "jan", "   " becomes "", and
	 * null stays null.
	 */
	public void setUserConfNewName(final String userConfNewName) {
		this.userConfNewName = userConfNewName != null ? userConfNewName.trim() : null;
	}
	
	public void setUserConfPassword(final String userConfPassword) {
		this.userConfPassword = userConfPassword != null ? userConfPassword.trim() : null;
	}

	public void setUserEmail(final String userEmail) {
		this.userEmail = userEmail != null ? userEmail.trim() : null;
	}

	public void setUserFirstName(final String userFirstName) {
		this.userFirstName = userFirstName != null ? userFirstName.trim() : null;
	}

	public void setUserGroupName(final String userGroupName) {
		this.userGroupName = userGroupName != null ? userGroupName.trim() : null;
	}

	public void setUserLastName(final String userLastName) {
		this.userLastName = userLastName != null ? userLastName.trim() : null;
	}

	public void setUserName(final String userName) {
		this.userName = userName != null ? userName.trim() : null;
	}

	public void setUserNewName(final String userNewName) {
		this.userNewName = userNewName != null ? userNewName.trim() : null;
	}

	public void setUserNumber(final String userNumber) {
		this.userNumber = userNumber != null ? userNumber.trim() : null;
	}

	/**
	 * Password fields are trimmed too, so " secret " is stored as "secret" and outer spaces typed
	 * in a password are dropped.
	 */
	public void setUserOldPassword(final String userOldPassword) {
		this.userOldPassword = userOldPassword != null ? userOldPassword.trim() : null;
	}

	public void setUserPassword(final String userPassword) {
		this.userPassword = userPassword != null ? userPassword.trim() : null;
	}

	public void setUserPositionsId(final String userPositionsId) {
		this.userPositionsId = userPositionsId != null ? userPositionsId.trim() : null;
	}

	public void setUserPositionsName(final String userPositionsName) {
		this.userPositionsName = userPositionsName != null ? userPositionsName.trim() : null;
	}
}
