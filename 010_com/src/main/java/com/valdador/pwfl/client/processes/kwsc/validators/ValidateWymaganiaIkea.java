/*
 * Validates IKEA requirements by action name. On "przekaz", and only when
 * "czy_dotyczy_wymagan_ikea" is exactly "TAK", it reports the rows of type "ikea" whose "tak" and
 * "nie" cells are both empty. On "przeslij_do_innej_osoby" the "weryfikujacy_wymagania_ikea" field
 * must hold a user other than the current one. On "cofnij" the current user must have commented
 * the activity.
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

public class ValidateWymaganiaIkea implements CustomValdadorFormValidator {

    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
    	
		if (form.getActionName().equals("przekaz")) {
			
			String sIkeaRequirements = form.getVariables().get("czy_dotyczy_wymagan_ikea");
			
			// The comparison is case-sensitive, so "tak" or "Tak" skips the table check entirely.
			if (sIkeaRequirements.equals("TAK")) {		
				List<Integer> nrs = new ArrayList<Integer>();
				
		    	//Wymagania IKEA
				String[] sTypeOfRequirement = form.getVariables().get("rodzaj_wymagania").split(";", -1);
				// Limit -1 keeps empty trailing cells so rows stay aligned; this column and "nie"
				// need at least as many cells as the type column.
				String[] sYes = form.getVariables().get("tak").split(";", -1);
				String[] sNo = form.getVariables().get("nie").split(";", -1);
				
				for (int i = 0; i < sTypeOfRequirement.length; i++) {				
					if (sTypeOfRequirement[i].equals("ikea") && sYes[i].equals("") && sNo[i].equals("")) {					
						// Stores the 1-based row number; index 0 is reported as row 1.
						nrs.add(i+1);
					}
				}
				
				if (!nrs.isEmpty()) {
					errors.addGlobalError("Proszę uzupełnić dane w wierszu nr: " + StringUtils.join(nrs, ", "));
				}	
			}			
		} else if (form.getActionName().equals("przeslij_do_innej_osoby")) {
			
			//  Weryfikujący wymagania Ikea musi być wskazany
			
			String sVerifier = form.getVariables().get("weryfikujacy_wymagania_ikea");
			
			// An empty value or the current user's id is rejected, since the task must go to a
			// different person.
			if (sVerifier.equals("") || sVerifier.equals(form.getUserId())) {
				errors.addGlobalError("Proszę wskazać w polu <b>Weryfikujący wymagania Ikea</b> osobę, do której ma zostać przekazane zadanie.");
			}	
		} else if (form.getActionName().equals("cofnij")) {
			
			// The rejecting action here is "cofnij", unlike the "cofnij_do_inicjatora" name used
			// by the other verification validators.
			if (!ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId())) {
				errors.addGlobalError("Podaj uzasadnienie swojej decyzji w formie komentarza do zadania.");
			}		
		} 
    }
 }
