/*
 * Form validator that requires the supplier tax id field whenever OrderTaskChecker decides
 * order-stage data must be present. When the checker returns false, nothing is validated.
 */
package com.valdador.pwfl.client.zapotrzebowania.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

@CustomValidator(description = "Sprawdza czy dostawca jest uzupełniony w przypadku gdy nie wystepuje etap przyjecia")
public class SprawdzDostawce implements CustomValdadorFormValidator {


	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {

		Map<String, String> formData = customActivityForm.getVariables();
		String activityDefId = customActivityForm.getActivityDefId();

		OrderTaskChecker checker = new OrderTaskChecker(formData, activityDefId);
		
		if(checker.check()) checkSupplier(validationErrors, formData);
		
	}

	private void checkSupplier(ValidationErrors validationErrors, Map<String, String> formData) {
		String nip = formData.get("nip");
		// The field must be present in the form; a value of only whitespace counts as empty and
		// adds both a global error and an error on the field.
		if (nip.trim().isEmpty()) {
			validationErrors.addGlobalError("Sprawdź formularz");
			validationErrors.addFormFieldError("nip", "Dostawca jest wymagany");
		}
	}

}
