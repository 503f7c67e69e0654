/*
 * Builds one variable map for the activity and shares it with every validator, running the
 * activity's declarations before the process's. For each call it tags the errors with the
 * validator's id and activates a ValidationContext, undoing both in finally so that a validator
 * that throws still leaves the id cleared and the context deactivated.
 */
package com.valdador.pwfl.workflow.form.validator;

import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.component.ContextVariables;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;
import com.valdador.pwfl.workflow.component.declaration.DeclaredParameters;
import com.valdador.pwfl.workflow.form.validator.declaration.ValidatorDeclaration;
import com.valdador.pwfl.workflow.form.validator.declaration.ValidatorReader;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;
import com.valdador.pwfl.workflow.variable.Variable;
import com.valdador.pwfl.workflow.variable.VariableFactory;

import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs the validators an activity and its process declare, active ones only, each in a validation
 * context of the activity, and gathers what they report. A validator the user has already
 * confirmed is skipped.
 */
@Component
public class ValidationErrorsResolver {

	@Autowired
	private ValidatorReader validatorReader;

	@Autowired
	private WorkflowComponentRegistry componentRegistry;

	@Autowired
	private VariableFactory variableFactory;

	public ValidationErrors validate(SharkTransaction transaction, ValidationMetadata metadata) {
		ValidationErrors errors = new ValidationErrors();
		ActivityContextMap contextMap = new ActivityContextMap(metadata.getProcessId(), metadata.getActivityId(),
				resolveVariables(metadata));
		for (ValidatorDeclaration declaration : validatorReader.readFromExtendedAttributes(
				metadata.getActivityExtAttrs(), metadata.getProcessExtAttrs())) {
			// A null confirmed collection means nothing has been confirmed; otherwise the
			// declaration id is looked up among the confirmed ids.
			if (declaration.isInactive() || (metadata.getConfirmedValidators() != null
					&& metadata.getConfirmedValidators().contains(declaration.getId()))) {
				continue;
			}
			Validator validator = componentRegistry.getValidator(declaration.getId());
			// Set before invoke and cleared in finally, so only this call runs with this id as the
			// current validator.
			errors.setCurrentValidator(declaration.getId());
			ValidationContext.activate(metadata.getProcessId(), metadata.getActivityId(), metadata.getActionName(),
					errors);
			try {
				validator.invoke(DeclaredParameters.of(validator, declaration), contextMap,
						new ContextVariables(validator));
			} finally {
				ValidationContext.deactivate();
				errors.removeCurrentValidator();
			}
		}
		return errors;
	}

	private Map<String, Variable> resolveVariables(ValidationMetadata metadata) {
		// Variables already resolved are reused as they are; otherwise immutable variables are
		// built from the raw activity context.
		if (metadata.getResolvedVariables() != null) {
			return metadata.getResolvedVariables();
		}
		return variableFactory.createImmutableVariables(metadata.getProcessId(), metadata.getActivityId(),
				metadata.getActivityContext(), false);
	}

}
