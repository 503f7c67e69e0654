/*
 * Window passing fieldwindow to its superclass and holding a field id, null until set.
 */
package com.valdador.pwfl.form.component.window;

public class FieldWindow extends Window {

	private String fieldId;

	public FieldWindow() {
		super("fieldwindow");
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

}
