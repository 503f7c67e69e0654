/*
 * Carries the fields of one notification rule between a Struts page and its action, with
 * Lombok-generated accessors. The validate method reports no errors and reset clears nothing.
 */
package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

@Getter
@Setter
public class NotificationForm extends ActionForm {
	private static final long serialVersionUID = -3594689677266482756L;
	private String id;
	private String name;
	private String procDefId;
	private String subject;
	private String path;
	private String condition;
	private String variable;
	private String value;
	private String activity;
	private String recipientType;
	private String recipient;
	private Boolean recipientPerformer;
	/**
	 * Both sending restrictions start as true. Because reset leaves fields untouched, a form
	 * populated without these parameters keeps them true.
	 */
	private Boolean dontSendOnWeekends = true;
	private Boolean dontSendOnHolidaysAndDaysOff = true;

	
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		return null;
	}

	public void reset(ActionMapping mapping, HttpServletRequest request) {

	}




}
