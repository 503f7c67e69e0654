/*
 * Validates the "bhp" rows of the shared requirements table when the action is "przeslij". It
 * collects every such row where neither "tak" nor "nie" is filled and reports them in one global
 * error. On "przeslij_do_innej_osoby" the "weryfikujacy_wymagania_bhp" field must name someone
 * other than the current user. On "cofnij_do_inicjatora" the current user must have commented the
 * activity.
 */
package com.valdador.pwfl.client.processes.kwsc.validators;

import com.valdador.pwfl.client.util.extension.validation.ValidationFunctions;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ValidateWymaganiaBhp implements CustomValdadorFormValidator {

    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
    	
		if (form.getActionName().equals("przeslij")) {

	    	List<Integer> nrs = new ArrayList<Integer>();
			
	    	//Wymagania bhp
			String[] sTypeOfRequirement = form.getVariables().get("rodzaj_wymagania").split(";", -1);
			// The answer columns are indexed with the type column's row numbers, so they need at
			// least as many ';'-separated cells.
			String[] sYes = form.getVariables().get("tak").split(";", -1);
			String[] sNo = form.getVariables().get("nie").split(";", -1);
			
			for (int i = 0; i < sTypeOfRequirement.length; i++) {				
				// Matching is exact and case-sensitive, so a type cell of "BHP" would not be
				// checked.
				if (sTypeOfRequirement[i].equals("bhp") && sYes[i].equals("") && sNo[i].equals("")) {					
					nrs.add(i+1);
				}
			}
			
			if (!nrs.isEmpty()) {
				// For example, with types "bhp;bhp", an empty "tak" and "nie" in row 2 only, and a
				// filled cell in row 1, the message ends in "2".
				errors.addGlobalError("Proszę uzupełnić dane w wierszu nr: " + StringUtils.join(nrs, ", "));
			}			
		} else if (form.getActionName().equals("przeslij_do_innej_osoby")) {
			
			// Weryfikujący wymagania BHP
			String sVerifier = form.getVariables().get("weryfikujacy_wymagania_bhp");			
			if (sVerifier.equals("") || sVerifier.equals(form.getUserId())) {
				errors.addGlobalError("Proszę wskazać w polu <b>Weryfikujący wymagania BHP</b> osobę, do której ma zostać przekazane zadanie.");
			}
		} else if (form.getActionName().equals("cofnij_do_inicjatora")) {
			
			// The comment check is keyed by both the activity id and the current user id.
			if (!ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId())) {
				errors.addGlobalError("Podaj uzasadnienie swojej decyzji w formie komentarza do zadania.");
			}					
		} 
    }  
 }
