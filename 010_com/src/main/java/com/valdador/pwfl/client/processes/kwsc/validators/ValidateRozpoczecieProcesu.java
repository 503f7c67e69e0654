/*
 * Checks the "przekaz" action and rejects it with a global error unless
 * ValidationFunctions.documentFromClassIsAttached reports a document of class "Karty
 * charakterystyk substancji chemicznych" for the form's process. Every other action passes without
 * any check.
 */
package com.valdador.pwfl.client.processes.kwsc.validators;

import com.valdador.pwfl.client.util.extension.validation.ValidationFunctions;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateRozpoczecieProcesu implements CustomValdadorFormValidator {
	
	@Override
  public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
    
		// The action name is compared case-sensitively, and a null action name would throw
		// NullPointerException here.
		if (form.getActionName().equals("przekaz")) {				
			String sDocClass = "Karty charakterystyk substancji chemicznych";			
			if (!ValidationFunctions.documentFromClassIsAttached(form.getProcessId(), sDocClass)) {
				errors.addGlobalError("Proszę dodać Kartę charakterystyki substancji chemicznej");
				// Returning early means at most one error is added, and the process variables are
				// never read.
				return;		
			} else {		
				String sDangerousSubstance = form.getVariables().get("czy_mieszanina_jest_niebezpieczna");
				String sImportedSubstance = form.getVariables().get("czy_mieszanina_jest_sprowadzana");					
				if (sDangerousSubstance.equalsIgnoreCase("tak") && sImportedSubstance.equalsIgnoreCase("tak")) {
				}
			}			
		} 	
	}
}
