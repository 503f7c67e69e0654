/*
 * Blocks finishing the process from this form until "opis_dzialu_it" holds real text. Only the
 * "zakoncz_proces" action is checked, matched ignoring case. The field fails when it is empty, or
 * when it reads "brak" in any case once all whitespace is removed.
 */
package com.valdador.pwfl.client.processes.help_desk.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateRejestracjaZgloszenia implements CustomValdadorFormValidator {

	@Override
	public void validate(final CustomActivityForm activityForm, final ValidationErrors errors,
			final CustomParameter... parameters) {

		if (activityForm.getActionName().equalsIgnoreCase("zakoncz_proces")) {
			validateFinish(activityForm, errors);
		}
	}

	private void validateFinish(final CustomActivityForm activityForm, final ValidationErrors errors) {
		String sDescription = activityForm.getVariables().get("opis_dzialu_it");

		// Examples: "" fails, " B r a k " becomes "Brak" and fails, and "brak danych" becomes
		// "brakdanych" and passes. A null value throws NullPointerException.
		if (sDescription.length() == 0
				|| sDescription.replaceAll("\\s+", "").equalsIgnoreCase("brak"))
			errors.addFormFieldError("opis_dzialu_it", "Proszę uzupełnić pole Opis działu IT");
	}
}
