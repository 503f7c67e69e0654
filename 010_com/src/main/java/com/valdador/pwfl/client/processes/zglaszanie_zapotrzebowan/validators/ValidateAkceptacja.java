/*
 * Checks a form before its action runs, choosing the check by action name: "odrzuc" and "cofnij"
 * need the current user to have commented on the activity, and "konsultuj" needs a konsultant who
 * is not the user. Any other action passes with no errors, and each failed check adds one global
 * error.
 */
package com.valdador.pwfl.client.processes.zglaszanie_zapotrzebowan.validators;

import com.valdador.pwfl.client.util.extension.validation.ValidationFunctions;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateAkceptacja implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		if (form.getActionName().equals("odrzuc") || form.getActionName().equals("cofnij")) {
			validateDeny(form, errors);
		} else if (form.getActionName().equals("konsultuj")) {
			validateConsult(form, errors);
		}		
	}
	
	/**
	 * Asks ValidationFunctions whether a comment exists, keyed by the form's activity id and user
	 * id.
	 */
	private void validateDeny(CustomActivityForm form, ValidationErrors errors) {
		// walidacja uzupelnienia komentarza
		boolean isCommented = ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId());
		
		if (!isCommented) {
			errors.addGlobalError("Proszę uzasadnić przyczynę cofnięcia/odrzucenia w komentarzu.");
		}	
	}
	
	private void validateConsult(CustomActivityForm form, ValidationErrors errors) {
		// walidacja uzupelnienia konsultanta
		if (form.getVariables().get("konsultant").length() == 0) {
			errors.addGlobalError("Proszę uzupełnić pole <b>Konsultant</b>.");
		} else if (form.getVariables().get("konsultant").equals(form.getUserId())) {
			errors.addGlobalError("Nie możesz konsultować się z sobą samym. Proszę popraw pole <b>Konsultant</b>.");
		}
	}
}
