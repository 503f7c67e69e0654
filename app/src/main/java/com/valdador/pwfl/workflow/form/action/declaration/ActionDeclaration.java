package com.valdador.pwfl.workflow.form.action.declaration;

import com.valdador.pwfl.workflow.component.declaration.ComponentDeclaration;

import lombok.NoArgsConstructor;

/**
 * An action (button) declared on an activity.
 */
@NoArgsConstructor
public class ActionDeclaration extends ComponentDeclaration {

	public ActionDeclaration(String id) {
		super(id);
	}

}
