package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * A delegation as the delegation screens add and search it: the process definition and its participant ("*" for
 * any), the substituted user (usernameId), the substitute (delegatedUserName) and the dates, YYYY-MM-DD.
 */
@Getter
@Setter
public class UserDelegationForm extends ActionForm {

	private String processName;
	private String participantName;
	private String usernameId;
	private String delegatedUserName;
	private String startDate;
	private String finishDate;
}
