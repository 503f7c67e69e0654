package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The e-mails of a process or task: the templates of the mails sent when a task is created,
 * closed or passes its deadline, whether every participant gets them ("true"), and the user or
 * group (isGroup) added for one of those (actionType).
 */
@Getter
@Setter
public class EmailNotificationForm extends ActionForm {

	private String templatePathCreate = "";
	private String templatePathClose = "";
	private String templatePathDeadline = "";
	private String allParticipantNotificationCreate = "false";
	private String allParticipantNotificationClose = "false";
	private String allParticipantNotificationDeadline = "false";
	private String actionType;
	private String isGroup;

	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		return null;
	}
}
