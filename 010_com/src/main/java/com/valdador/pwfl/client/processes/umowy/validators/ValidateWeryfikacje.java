/*
 * Validates the verification steps. "anuluj" and "przekaz_po_weryfikacji" both need an activity
 * comment from the current user. "zarejestruj" rejects a contract conclusion date later than now,
 * or one not in yyyy-MM-dd form, and requires an attached document id for each required class.
 * Errors are added to ValidationErrors and do not stop the later checks.
 */
package com.valdador.pwfl.client.processes.umowy.validators;

import com.valdador.pwfl.client.util.extension.validation.ValidationFunctions;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ValidateWeryfikacje implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		
		// Both actions share one rule, so a single comment satisfies either one.
		if (form.getActionName().equals("anuluj") || form.getActionName().equals("przekaz_po_weryfikacji")) {
			// wymagane uzupełnienie komentarza
			if (!ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId())) {
				errors.addGlobalError("Podaj uzasadnienie swojej decyzji w formie komentarza do zadania.");
			}
		} else if (form.getActionName().equals("zarejestruj")) {
			// data zawarcia umowy nie może być późniejsza niż dzisiejsza
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try
			{
			    // Unlike registration, this date check runs for every verification activity that
			    // uses this class. A parse failure adds a field error, and the attachment check
			    // below still runs.
			    Date contractDate = sdf.parse(form.getVariables().get("data_zawarcia_umowy"));
			    if (contractDate.after(new Date())) {
			    	errors.addFormFieldError("data_zawarcia_umowy", "Data zawarcia umowy nie może być późniejsza od bieżcej daty");
			    }
			}
			catch (ParseException e)
			{
			    errors.addFormFieldError("data_zawarcia_umowy", "Niepoprawna data. Oczekiwany format to yyyy-MM-dd.");
			}
			
			// dodanie wszystkich wymaganych dokumentów
			String[] docClassesTab = form.getVariables().get("klasa_dokumentu").split(";", -1);
			// With the limit of -1, a trailing ";" leaves an empty last id, which marks its class
			// as missing. Entry i of the ids belongs to entry i of the classes.
			String[] attachedDocsTab = form.getVariables().get("nazwa_dokumentu_docid").split(";", -1);
			String errorMsg = "";
			for (int i=0; i<docClassesTab.length; i++) {
				if (attachedDocsTab[i].isEmpty()) {
					if (errorMsg.length() == 0) {
						errorMsg += "Nie dodano wszystkich wymaganych dokumentów.<br>";
					}
					// Each missing class becomes one HTML line, after a header that is written
					// only once.
					errorMsg += String.format("<br>Brakuje dokumentu z klasy: <b>%s</b>", docClassesTab[i]);
				}
			}
			if (errorMsg.length() > 0) {
				errors.addGlobalError(errorMsg);	
			}
		}
	}

}
