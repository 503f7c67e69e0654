/*
 * Checks the two return actions on the contract acceptance step. Returning to the responsible
 * person needs only a comment by the current user. Returning to the controlling person also
 * requires the process to have document control enabled.
 */
package com.valdador.pwfl.client.processes.umowy.validators;

import com.valdador.pwfl.client.util.extension.validation.ValidationFunctions;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateAkceptacjaUmowy implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		
		// Akcje COFNIJ wymagają uzupełnienia komentarza
		if (form.getActionName().equals("cofnij_do_osoby_odpowiedzialnej")) {
			if (!ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId())) {
				errors.addGlobalError("Podaj uzasadnienie swojej decyzji w formie komentarza do zadania.");
			}
		} else if (form.getActionName().equals("cofnij_do_osoby_kontrolujacej")) {
			// The flag is read from the form variables. Any casing of "tak", such as "TAK", counts
			// as enabled.
			String sRequireAccept = form.getVariables().get("kontrola_dokumentu_wymagana");
			if (sRequireAccept.equalsIgnoreCase("tak")) {
				if (!ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId())) {
					errors.addGlobalError("Podaj uzasadnienie swojej decyzji w formie komentarza do zadania.");
				}
			} else {
				// For any other flag value the action is refused outright, and the comment is not
				// checked.
				errors.addGlobalError("Akcja możliwa do wykonania tylko dla umów wymagających kontroli dokumentów.");
			}
		}	
	}

}
