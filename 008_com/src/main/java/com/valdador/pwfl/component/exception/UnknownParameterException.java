/*
 * Unchecked exception for a parameter id that a component definition does not know; it keeps both
 * for callers.
 */
package com.valdador.pwfl.component.exception;

import com.valdador.pwfl.component.ComponentDefinition;

public class UnknownParameterException extends RuntimeException {

	private String parameterId;
	private ComponentDefinition userComponentDefinition;

	public UnknownParameterException(ComponentDefinition userComponentDefinition, String paramId) {
		// Reads the definition's id at once, so a null definition fails here with a
		// NullPointerException.
		super("Unknown action parameter [" + paramId + "] for action with id [" + userComponentDefinition.getId() + "]");
		this.parameterId = paramId;
		this.userComponentDefinition = userComponentDefinition;
	}

	public String getParameterId() {
		return parameterId;
	}

	public ComponentDefinition getComponentDefinition() {
		return userComponentDefinition;
	}

}
