/*
 * For the "ok" action only, requires that a document of the class in sDocClassNames is attached to
 * the process whenever podstawa_zakupu is exactly "Nowy proces przetargowy"; otherwise the form
 * passes. The class name serves both the lookup and the error text.
 */
package com.valdador.pwfl.client.processes.zglaszanie_zapotrzebowan.validators;

import com.valdador.pwfl.client.util.extension.validation.ValidationFunctions;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateZapotrzebowanieDoRealizacji implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		if (form.getActionName().equals("ok")) {
			// walidacja dolaczenia dokumentu do klasy
			String sDocClassNames = "Załączniki procesów przetargowych";
			if (form.getVariables().get("podstawa_zakupu").equals("Nowy proces przetargowy")) {
				if (!ValidationFunctions.documentFromClassIsAttached(form.getProcessId(), sDocClassNames)) {
					errors.addGlobalError("Konieczne jest dołączenie dokumentu do klasy " + sDocClassNames + " przed zakończeniem zadania.");
				}
			}	
		}	
	}
}
