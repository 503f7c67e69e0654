/*
 * Validates the first contract registration step. "dalej" for an annex needs a related contract
 * number. "anuluj" needs an activity comment from the current user.
 */
package com.valdador.pwfl.client.processes.umowy.validators;

import com.valdador.pwfl.client.util.extension.validation.ValidationFunctions;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateWstepnaRejestracjaUmowy implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		
		if (form.getActionName().equals("dalej")) {
			// aneks wymaga wskazania umowy powiązanej
			String sCategory = form.getVariables().get("kategorie_umowy");
			// The category must equal "Aneks" exactly, case included. Other categories skip the
			// related-contract check.
			if (sCategory.equals("Aneks")) {
				String sRelatedContractNr = form.getVariables().get("numer_umowy_powiazanej");
				// An empty number produces two errors: one marks the field and the other explains
				// the blocked action globally.
				if (sRelatedContractNr.isEmpty()) {
					errors.addFormFieldError("numer_umowy_powiazanej", "Proszę uzupełnij pole");
					errors.addGlobalError("Akcja możliwa do wykonania po wybraniu <b>Numer umowy powiązanej</b>");
				}
			}
			
		} else if (form.getActionName().equals("anuluj")) {
			// wymagane uzupełnienie komentarza
			if (!ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId())) {
				errors.addGlobalError("Podaj uzasadnienie swojej decyzji w formie komentarza do zadania.");
			}		
		}
	}
	
}
