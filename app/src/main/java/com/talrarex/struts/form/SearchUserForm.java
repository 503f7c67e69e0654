package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The criteria of the users' list: parts of the user name, first and last name and e-mail ('*'
 * a wildcard). The search keeps the form in the session, where the list reads it.
 */
@Getter
@Setter
public class SearchUserForm extends ActionForm {

	private String searchUserName;
	private String searchUserFirstName;
	private String searchUserLastName;
	private String searchUserEmail;

	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		return null;
	}
}
