/*
 * Carries a process's panel visibility and display settings between a Struts page and its action,
 * with Lombok generating every getter and setter.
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
public class ProcessSettingsForm extends ActionForm {
	/**
	 * Most options here are Strings, while allowMobile, manageTaskVisability and processDashboard
	 * are Boolean and may be null when never set.
	 */
	private String acceptTaskWithPassword;
	private String showDocumentsPanel;
	private String showDocumentsInHistory;
	private String showInfoPanel;
	private String showDescriptionPanel;
	private String showHistoryPanel;
	private String showMapPanel;
	private String notifs;
	private String futureTasks;
	private Boolean allowMobile;
	private Boolean manageTaskVisability;
	private String icon;
	private String iconColor;
	private String processAbbreviation;
	private Boolean processDashboard;

	/**
	 * Struts takes a null result as no errors, so any input passes. The empty reset keeps values
	 * on a reused form instance.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		return null;
	}

	public void reset(ActionMapping mapping, HttpServletRequest request) {

	}
}
