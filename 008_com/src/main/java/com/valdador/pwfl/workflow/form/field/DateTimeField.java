/*
 * Format-based form field whose constructor only sets the inherited type to DateTimeField. Its
 * toString lists the inherited variable name, required and read-only flags, type, variable id,
 * class and hash code.
 */
package com.valdador.pwfl.workflow.form.field;

import com.valdador.pwfl.workflow.form.FieldType;

public class DateTimeField extends FormatField {

	public DateTimeField() {
		type = FieldType.DateTimeField;
	}

	@Override
	public String toString() {
		return "DateTimeField [getVariableName()=" + getVariableName() + ", isRequired()=" + isRequired()
				+ ", isReadOnly()=" + isReadOnly() + ", getType()=" + getType() + ", getVariableId()="
				+ getVariableId() + ", getClass()=" + getClass() + ", hashCode()=" + hashCode() + "]";
	}
}
