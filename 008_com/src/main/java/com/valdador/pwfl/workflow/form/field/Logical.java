/*
 * Option-based form field whose constructor only sets the inherited type to Boolean. Its toString
 * lists the inherited variable name, required and read-only flags, type, variable id, class and
 * hash code.
 */
package com.valdador.pwfl.workflow.form.field;

import com.valdador.pwfl.workflow.form.FieldType;

public class Logical extends OptionField {

	public Logical() {
		type = FieldType.Boolean;
	}

	@Override
	public String toString() {
		return "TextField [getVariableName()=" + getVariableName() + ", isRequired()=" + isRequired() + ", isReadOnly()="
				+ isReadOnly() + ", getType()=" + getType() + ", getVariableId()=" + getVariableId() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + "]";
	}

}
