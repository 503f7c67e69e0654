/*
 * Adds an immutable row index to a VariableValidationError, pinning the error to one row of the
 * variable.
 */
package com.valdador.pwfl.workflow.form.validator.error;

public class VariableSetVariableValidationError extends VariableValidationError {
	
	private final int rowIndex;
	
	public VariableSetVariableValidationError(String variableId, int rowIndex, String message) {
		super(variableId, message);
		this.rowIndex = rowIndex;
	}
	
	public int getRowIndex() {
		return rowIndex;
	}
}
