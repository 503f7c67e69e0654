/*
 * Blocks completion of a task form unless the current user has commented on the activity: it asks
 * ValidationFunctions.activityIsCommented with the form's activity id and user id and, on false,
 * adds one global error asking for a justifying comment.
 */
package com.valdador.pwfl.client.util.extension.validation;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

@CustomValidator(description = "Walidator sprawdza czy bieżący uzytkownik dodał komentarz do zadania")
public class CheckComment implements CustomValdadorFormValidator {
	
	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter ...customParameters) {
		if (!ValidationFunctions.activityIsCommented(form.getActivityId(),form.getUserId())) {
			errors.addGlobalError("Podaj uzasadnienie swojej decyzji w formie komentarza do zadania.");
		}
	}
}
