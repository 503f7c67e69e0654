/*
 * Single-line text form field. Its constructor only sets the inherited type to TextField, and its
 * extended-attribute hook reads nothing, so such attributes never change it. Its toString lists
 * the inherited variable name, required and read-only flags, type, variable id, class and hash
 * code.
 */
package com.valdador.pwfl.workflow.form.field;

import com.valdador.pwfl.workflow.form.AbstractFormField;
import com.valdador.pwfl.workflow.form.FieldType;

import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

public class TextField extends AbstractFormField {

	public TextField() {
		type = FieldType.TextField;
	}

	@Override
	public String toString() {
		return "TextField [getVariableName()=" + getVariableName() + ", isRequired()=" + isRequired() + ", isReadOnly()="
				+ isReadOnly() + ", getType()=" + getType() + ", getVariableId()=" + getVariableId() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + "]";
	}

	@Override
	public void readSpecificAttributes(ExtendedAttributes extendedAttributes) {

	}

}
