/*
 * Looks up the variable setter by its declared id in the component registry and invokes it with
 * the declaration's parameters bound to that setter, the activity's context map and new context
 * variables.
 */
package com.valdador.pwfl.workflow.form.variablesetter;

import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.component.ContextVariables;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;
import com.valdador.pwfl.workflow.component.declaration.DeclaredParameters;
import com.valdador.pwfl.workflow.form.variablesetter.declaration.VariableSetterDeclaration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs one declared variable setter against the variables of an activity; an inactive
 * declaration does nothing.
 */
@Component
public class VariableSetterEvaluator {

	@Autowired
	private WorkflowComponentRegistry componentRegistry;

	public void call(VariableSetterDeclaration declaration, ActivityContextMap activityContextMap) {
		// Checked before the lookup, so an inactive declaration never touches the registry.
		if (declaration.isInactive()) {
			return;
		}
		VariableSetter variableSetter = componentRegistry.getVariableSetter(declaration.getId());
		variableSetter.invoke(DeclaredParameters.of(variableSetter, declaration), activityContextMap,
				new ContextVariables(variableSetter));
	}

}
