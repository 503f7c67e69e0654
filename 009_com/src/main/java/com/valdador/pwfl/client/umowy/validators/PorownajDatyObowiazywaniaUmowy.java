/*
 * Runs the shared date comparison from PorownajDaty only when the form variable
 * sposob_zamkniecia_umowy equals "Terminowo". For any other close way, the dates are not compared
 * at all.
 */
package com.valdador.pwfl.client.umowy.validators;

import com.valdador.pwfl.client.validators.PorownajDaty;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

@CustomValidator(description = "Porównanie dat czy nie są wcześniejsze późniejsze", parameters = { "Piersza data",
		"stosunek dat > większa lub < mniejsza", "Druga data", "Komunikat w przypadku spełnienia warunku" })
public class PorownajDatyObowiazywaniaUmowy implements CustomValdadorFormValidator {
	ValidationErrors validationErrors;

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		Map<String, String> formData = customActivityForm.getVariables();

		// The form must carry this variable, since equals is called on the value read here.
		String closeWay = formData.get("sposob_zamkniecia_umowy");

		if (closeWay.equals("Terminowo")) {
			PorownajDaty porownajDaty = new PorownajDaty();
			// The parameters pass through unchanged, so PorownajDaty's parameter order applies
			// here too: first date, sign, second date, message.
			porownajDaty.validate(customActivityForm, validationErrors, customParameters);
		}
	}
}
