/*
 * Holds four settings for one accept button, three strings and a checkForm flag, as a mutable bean
 * whose values are set and read only through its getters and setters.
 */
package com.valdador.pwfl.workflow.form;

public class AcceptButton {

	private String actionName;
	private String buttonName;
	private String jsAction;
	/**
	 * Starts as false, the Java default, until setCheckForm is called.
	 */
	private boolean checkForm;

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	public String getJsAction() {
		return jsAction;
	}

	public void setJsAction(String jsAction) {
		this.jsAction = jsAction;
	}

	public boolean isCheckForm() {
		return checkForm;
	}

	public void setCheckForm(boolean checkForm) {
		this.checkForm = checkForm;
	}

	@Override
	public String toString() {
		// Prints only the three string fields, so two buttons that differ only in checkForm give
		// the same text.
		return "AcceptButton [actionName=" + actionName + ", buttonName=" + buttonName + ", jsAction=" + jsAction + "]";
	}

}
