/*
 * Validates a form submission: when the action is "cofnij", it requires the
 * "uzasadnienie_cofniecia" form variable to be non-empty and records a field error otherwise,
 * while every other action passes unchecked.
 */
package com.valdador.pwfl.p5000.delegation.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

import jxl.common.Logger;

@CustomValidator
public class CheckReason  implements CustomValdadorFormValidator {
	public static Logger log = Logger.getLogger(CheckReason.class);
	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameter) {
		String sNazwaAkcji = customActivityForm.getActionName();
		// compareTo returns 0 only for an exact, case-sensitive match, so an action named "Cofnij"
		// skips the check.
		if (sNazwaAkcji.compareTo("cofnij") == 0) {
			Map<String,String> mMapaWartosci = customActivityForm.getVariables();
			String sUzasadnienie = mMapaWartosci.get("uzasadnienie_cofniecia");
			// Only the exact empty string triggers the error; any other text, even one character,
			// passes.
			if (sUzasadnienie.compareTo("") == 0) {
				// The error is keyed to the same variable name that was read above.
				validationErrors.addFormFieldError("uzasadnienie_cofniecia","Proszę o uzupełnienie uzasadnienie cofnięcia wniosku!");
			}
		}
	}
}
