/*
 * Format-based form field whose constructor only sets the inherited type to DateField. Its
 * toString lists the inherited variable name, required and read-only flags, type, variable id,
 * class and hash code.
 */
package com.valdador.pwfl.workflow.form.field;

import com.valdador.pwfl.workflow.form.FieldType;

public class DateField extends FormatField {

	public DateField() {
		type = FieldType.DateField;
	}

	@Override
	public String toString() {
		return "TextField [getVariableName()=" + getVariableName() + ", isRequired()=" + isRequired() + ", isReadOnly()="
				+ isReadOnly() + ", getType()=" + getType() + ", getVariableId()=" + getVariableId() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + "]";
	}

}
