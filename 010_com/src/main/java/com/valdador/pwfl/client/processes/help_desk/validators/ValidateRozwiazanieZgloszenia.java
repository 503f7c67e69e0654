/*
 * Checks the "realizator" field when the form is sent with the "przeslij" action, matched ignoring
 * case. The field must be non-empty and must differ from the id of the submitting user; at most
 * one error is added.
 */
package com.valdador.pwfl.client.processes.help_desk.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateRozwiazanieZgloszenia implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm activityForm, ValidationErrors errors, CustomParameter... parameters) {

		if (activityForm.getActionName().equalsIgnoreCase("przeslij")) {
			validateSend(activityForm, errors);
		}
	}

	/**
	 * The self check runs first, so an empty realizator paired with an empty user id gets the
	 * self-send message rather than the fill-in one; a null realizator throws
	 * NullPointerException.
	 */
	private void validateSend(CustomActivityForm activityForm, ValidationErrors errors) {
		// Nie mogę przesłać zadania do samego siebie
		if (activityForm.getVariables().get("realizator").equals(activityForm.getUserId()))
			errors.addFormFieldError("realizator", "Nie możesz przesłać zadania do samego siebie");
		else if (activityForm.getVariables().get("realizator").length() == 0)
			errors.addFormFieldError("realizator", "Uzupełnij pole realizator");
	}
}
