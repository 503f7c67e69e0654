/*
 * A display field that passes the type string "variabletoviewfield" to its DisplayField
 * constructor and carries one text value to show.
 */
package com.valdador.pwfl.form.component.field;

public class VariableToViewField extends DisplayField{

	public VariableToViewField() {
		super("variabletoviewfield");
	}

	private String displayValue;
	
	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}
}
