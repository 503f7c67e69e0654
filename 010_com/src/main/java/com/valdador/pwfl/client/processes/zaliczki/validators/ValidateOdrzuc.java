/*
 * Validates a form only when its action name is "odrzuc". If
 * ValidationFunctions.activityIsCommented is true for the form's activity and user, it adds a
 * confirmation dialog. Otherwise it adds a global error asking for a justifying comment. Any other
 * action passes with nothing added.
 */
package com.valdador.pwfl.client.processes.zaliczki.validators;

import com.valdador.pwfl.client.util.extension.validation.ValidationFunctions;
import com.valdador.pwfl.form.util.object.Confirmation;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateOdrzuc implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors,
			CustomParameter... params) {
        if (form.getActionName().equals("odrzuc")) {
        	// Rejection needs a comment first; with one present, the user still has to confirm.
        	if (ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId())) {
        		Confirmation confirmation = new Confirmation();
        		confirmation.setTitle("Potwierdzenie");
        		confirmation.setMessage("Czy na pewno chcesz odrzucić wniosek?");
        		errors.addConfirmation(confirmation);
        	} else {
        		errors.addGlobalError("Podaj uzasadnienie swojej decyzji w formie komentarza do zadania.");
        	}
        }

	}
}
