/*
 * Only for "przeslij_do_innej_osoby", requires the "kierownik_dzialu" field to name someone, and
 * that person may not be the current user.
 */
package com.valdador.pwfl.client.processes.kwsc.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateZgloszeniePrzezKierownika implements CustomValdadorFormValidator {

    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
    	
		if (form.getActionName().equals("przeslij_do_innej_osoby")) {
			
			String sDirector = form.getVariables().get("kierownik_dzialu");
			
			// Comparing with getUserId assumes the field holds a user id.
			if (sDirector.equals("") || sDirector.equals(form.getUserId())) {
				errors.addGlobalError("Proszę wskazać w polu <b>Kierownik działu</b> osobę, do której ma zostać przekazane zadanie.");
			}
		}
    }
 }
