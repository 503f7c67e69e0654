/*
 * A TextField of type "usertablefield" that holds a triggerCls string and a FieldWindow reference;
 * both start null.
 */
package com.valdador.pwfl.form.component.field;

import com.valdador.pwfl.form.component.window.FieldWindow;

public class UserTableField extends TextField {

	private String triggerCls;
	private FieldWindow userTableWindow;

	public UserTableField() {
		super("usertablefield");
	}

	public String getTriggerCls() {
		return triggerCls;
	}

	public void setTriggerCls(String triggerCls) {
		this.triggerCls = triggerCls;
	}

	public FieldWindow getUserTableWindow() {
		return userTableWindow;
	}

	/**
	 * Keeps the given reference itself, so later changes to that window object show through this
	 * field.
	 */
	public void setUserTableWindow(FieldWindow userTableWindow) {
		this.userTableWindow = userTableWindow;
	}

}
