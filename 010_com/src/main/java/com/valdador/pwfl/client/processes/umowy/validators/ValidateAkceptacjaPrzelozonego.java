/*
 * Requires a justifying activity comment from the current user before the "cofnij" action can be
 * taken on the supervisor acceptance step.
 */
package com.valdador.pwfl.client.processes.umowy.validators;

import com.valdador.pwfl.client.util.extension.validation.ValidationFunctions;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateAkceptacjaPrzelozonego implements CustomValdadorFormValidator {
    
	@Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		// The action name is compared exactly and is case-sensitive. Any other action adds no
		// error here.
		if (form.getActionName().equals("cofnij")) {
			// wymagane uzupełnienie komentarza
			if (!ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId())) {
				errors.addGlobalError("Podaj uzasadnienie swojej decyzji w formie komentarza do zadania.");
			}		
		}
	}

}
