/*
 * Checks the form for the "odeslij" action only, requiring that the current user has already
 * commented on the activity; a missing comment adds one global error, and every other action
 * passes untouched.
 */
package com.valdador.pwfl.client.processes.zglaszanie_zapotrzebowan.validators;

import com.valdador.pwfl.client.util.extension.validation.ValidationFunctions;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateKonsultacja  implements CustomValdadorFormValidator {
	
	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		if (form.getActionName().equals("odeslij")) {
			validateSendBack(form, errors);
		}
	}

	private void validateSendBack(CustomActivityForm form, ValidationErrors errors) {
		// The lookup depends on both the activity id and the user id taken from the form.
		boolean isCommented = ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId());
		
		if (!isCommented) {
			errors.addGlobalError("Proszę udzielić konsultacji w komentarzu.");
		}	
	}
}
