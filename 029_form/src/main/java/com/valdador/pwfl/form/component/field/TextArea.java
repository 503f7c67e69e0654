/*
 * A TextField of type "textarea" with two primitive flags, displayOnly and formField. Because they
 * are primitives, both start false and can never be null.
 */
package com.valdador.pwfl.form.component.field;

public class TextArea extends TextField {
	private boolean displayOnly;

	private boolean formField;

	public TextArea() {
		super("textarea");		
	}

	public boolean isDisplayOnly() {
		return displayOnly;
	}

	public void setDisplayOnly(boolean displayOnly) {
		this.displayOnly = displayOnly;
	}

	public boolean isFormField() {
		return formField;
	}

	public void setFormField(boolean formField) {
		this.formField = formField;
	}
}
