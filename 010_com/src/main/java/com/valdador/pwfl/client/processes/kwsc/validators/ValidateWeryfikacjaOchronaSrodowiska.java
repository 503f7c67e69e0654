/*
 * Applies the same action-based checks as the fire-protection validator, but the requirement type
 * is "ochrona środowiska" and the verifier field is "weryfikujacy_wymagania_ochrony_srodowiska".
 * For "przeslij" it reports unanswered rows, for "przeslij_do_innej_osoby" it reports a missing or
 * self-chosen verifier, and for "cofnij_do_inicjatora" it reports a missing comment. Unmatched
 * actions add no error.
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

public class ValidateWeryfikacjaOchronaSrodowiska implements CustomValdadorFormValidator {

    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
    	
		if (form.getActionName().equals("przeslij")) {

	    	List<Integer> nrs = new ArrayList<Integer>();
			
			// split with limit -1 keeps empty trailing cells, so the three arrays stay aligned by
			// row index. The "tak" and "nie" arrays must be no shorter than this one.
			String[] sTypeOfRequirement = form.getVariables().get("rodzaj_wymagania").split(";", -1);
			String[] sYes = form.getVariables().get("tak").split(";", -1);
			String[] sNo = form.getVariables().get("nie").split(";", -1);
			
			for (int i = 0; i < sTypeOfRequirement.length; i++) {				
				// A row is flagged only when its type matches exactly and both answer cells are
				// empty; rows of other types are ignored.
				if (sTypeOfRequirement[i].equals("ochrona środowiska") && sYes[i].equals("") && sNo[i].equals("")) {					
					nrs.add(i+1);
				}
			}
			
			if (!nrs.isEmpty()) {
				// All flagged rows go into one error, e.g. indexes 1 and 4 become "2, 5".
				errors.addGlobalError("Proszę uzupełnić dane w wierszu nr: " + StringUtils.join(nrs, ", "));
			}			
		} else if (form.getActionName().equals("przeslij_do_innej_osoby")) {
			
			// Weryfikujący wymagania ochrony środowiska
			String sVerifier = form.getVariables().get("weryfikujacy_wymagania_ochrony_srodowiska");			
			// Rejects an empty verifier and also the current user's own id.
			if (sVerifier.equals("") || sVerifier.equals(form.getUserId())) {
				errors.addGlobalError("Proszę wskazać w polu <b>Weryfikujący wymagania ochrony środowiska</b> osobę, do której ma zostać przekazane zadanie.");
			}
		} else if (form.getActionName().equals("cofnij_do_inicjatora")) {
			
			if (!ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId())) {
				errors.addGlobalError("Podaj uzasadnienie swojej decyzji w formie komentarza do zadania.");
			}		
		} 
    }
 }
