/*
 * Validates the supplier-selection step by action name: "dalej" needs a non-empty nazwa_dostawcy
 * field, "anuluj" needs a comment from the current user on the activity, and any other action adds
 * no errors.
 */
package com.valdador.pwfl.client.processes.komasowanie_zapotrzebowan.validators;

import com.valdador.pwfl.client.util.extension.validation.ValidationFunctions;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateWyborDostawcy implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		if (form.getActionName().equals("dalej")) {
			this.validateForward(form, errors);
		} else if (form.getActionName().equals("anuluj")) {
			this.validateDeny(form, errors);
		}
	}
	
	private void validateForward(CustomActivityForm form, ValidationErrors errors) {
		// Only emptiness is checked, and length() is called directly, so the variable is expected
		// to be present.
		if (form.getVariables().get("nazwa_dostawcy").length()==0) {
			errors.addFormFieldError("nazwa_dostawcy", "Proszę uzupełnić pole.");
		} 
	}

	private void validateDeny(CustomActivityForm form, ValidationErrors errors) {
		// This is the same rule as the cancel check of the order-generation validator: the
		// decision must be justified in a comment.
		if (!ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId())) {
			errors.addGlobalError("Podaj uzasadnienie swojej decyzji w komentarzu");
		}
	}
}
