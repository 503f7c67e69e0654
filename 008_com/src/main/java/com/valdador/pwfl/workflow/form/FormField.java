/*
 * Contract for a form field bound to a variable id, with required, read-only and hidden flags and
 * a type, plus hooks that read settings from XPDL extended attributes.
 */
package com.valdador.pwfl.workflow.form;

import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

public interface FormField {

	FieldType getType();

	boolean isRequired();

	boolean isReadOnly();

	boolean isHidden();

	String getVariableId();
	
	void setReadOnly(boolean readOnly);
	void setHidden(boolean hidden);

	void setRequired(boolean required);

	void setVariableId(String variableId);

	void setVariableName(String variableName);

	void readSpecificAttributes(ExtendedAttributes eas);
	void readSpecificAttribute(ExtendedAttribute attr);

}
