/*
 * Stores the variable a form field is bound to (id and name) and its required, read-only and
 * hidden flags behind plain accessors, for subclasses to extend.
 */
package com.valdador.pwfl.workflow.form;

import org.enhydra.shark.xpdl.elements.ExtendedAttribute;

/**
 * Common state of a form field bound to a process variable. Subclasses set {@code type} and read
 * their own extended attributes.
 */
public abstract class AbstractFormField implements FormField {

	/**
	 * Left null here; getType returns whatever a subclass assigns, so a subclass that never sets
	 * it reports no type.
	 */
	protected FieldType type;
	private String variableId;
	private String variableName;
	private boolean required;
	private boolean readOnly;
	private boolean hidden;

	@Override
	public FieldType getType() {
		return type;
	}

	@Override
	public String getVariableId() {
		return variableId;
	}

	@Override
	public void setVariableId(String variableId) {
		this.variableId = variableId;
	}

	public String getVariableName() {
		return variableName;
	}

	@Override
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	@Override
	public void setRequired(boolean required) {
		this.required = required;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Ignores every attribute by default, so a subclass overrides it only when it has attributes
	 * of its own to read.
	 */
	@Override
	public void readSpecificAttribute(ExtendedAttribute attr) {
	}
}
