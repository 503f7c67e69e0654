package com.valdador.pwfl.workflow.form.variablesetter.declaration;

import com.valdador.pwfl.workflow.component.declaration.ComponentDeclaration;

import lombok.NoArgsConstructor;

/**
 * A variable setter declared on an activity or its process, run when the activity is accepted.
 */
@NoArgsConstructor
public class VariableSetterDeclaration extends ComponentDeclaration {

	public VariableSetterDeclaration(String id) {
		super(id);
	}

}
