/*
 * Validates a form by its action name, and every problem becomes a global error. For "przeslij" it
 * lists the table rows of type "ochrona przeciwpożarowa" whose "tak" and "nie" cells are both
 * empty. For "przeslij_do_innej_osoby" it needs a verifier who is not the current user. For
 * "cofnij_do_inicjatora" the current user must have commented the activity. Other actions pass.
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

public class ValidateWeryfikacjaOchronaPrzeciwpozarowa implements CustomValdadorFormValidator {

    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
    	
		if (form.getActionName().equals("przeslij")) {
			
	    	List<Integer> nrs = new ArrayList<Integer>();
			
			// Each column arrives as one ';'-joined string, and limit -1 keeps trailing empty
			// cells, so "a;;" gives three cells. The "tak" and "nie" columns need at least as many
			// cells as this one, or indexing them throws ArrayIndexOutOfBoundsException.
			String[] sTypeOfRequirement = form.getVariables().get("rodzaj_wymagania").split(";", -1);
			String[] sYes = form.getVariables().get("tak").split(";", -1);
			String[] sNo = form.getVariables().get("nie").split(";", -1);
			
			for (int i = 0; i < sTypeOfRequirement.length; i++) {				
				if (sTypeOfRequirement[i].equals("ochrona przeciwpożarowa") && sYes[i].equals("") && sNo[i].equals("")) {					
					// Row numbers are 1-based for the user, so unanswered cells at indexes 0 and 2
					// give the message suffix "1, 3".
					nrs.add(i+1);
				}
			}
			
			if (!nrs.isEmpty()) {
				errors.addGlobalError("Proszę uzupełnić dane w wierszu nr: " + StringUtils.join(nrs, ", "));
			}
		} else if (form.getActionName().equals("przeslij_do_innej_osoby")) {
			
			// Weryfikujący wymagania ochrony p.poż.
			
			String sVerifier = form.getVariables().get("weryfikujacy_wymagania_ochrony_przeciwpozarowej");
			
			// An empty value means nobody was chosen, and choosing oneself would hand the task
			// back to the same user; either case is rejected.
			if (sVerifier.equals("") || sVerifier.equals(form.getUserId())) {
				errors.addGlobalError("Proszę wskazać w polu <b>Weryfikujący wymagania ochrony przeciwpożarowej</b> osobę, do której ma zostać przekazane zadanie.");
			}		
		} else if (form.getActionName().equals("cofnij_do_inicjatora")) {
		
			if (!ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId())) {
				errors.addGlobalError("Podaj uzasadnienie swojej decyzji w formie komentarza do zadania.");
			}		
		} 
    }
 }
