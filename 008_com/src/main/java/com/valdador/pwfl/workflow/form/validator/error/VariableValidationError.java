/*
 * ValidationError tied to a variable id, which is fixed at construction and read through
 * getVariableId.
 */
package com.valdador.pwfl.workflow.form.validator.error;

public class VariableValidationError extends ValidationError {
	
	private final String variableId;
	
	public VariableValidationError(String variableId, String message) {
		super(message);
		this.variableId = variableId;
	}
	
	public String getVariableId() {
		return variableId;
	}
}
