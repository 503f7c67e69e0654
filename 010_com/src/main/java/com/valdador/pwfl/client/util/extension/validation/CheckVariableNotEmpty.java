package com.valdador.pwfl.client.util.extension.validation;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

/**
 * <b>Klasa CheckVariableNotEmpty sprawdza czy pole zostało wypełnione, gdy nie wyświetlany jest komunikat</b>
 *
 * @category validators
 * @params param[0 - zmienna] , param[1 - komunikat] 
 */

@CustomValidator(description = "Sprawdza czy zmienna została ustawiona", parameters = {"variable", "errorMsg"})
public class CheckVariableNotEmpty implements CustomValdadorFormValidator{

	// Needs two parameters: [0] the variable to check and [1] the message. The error is attached
	// to the field with param[0]'s id.
	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... param) {
		
		// A null value throws here, so only an empty string counts as unfilled.
		if(param[0].getValue().isEmpty()) {
				errors.addFormFieldError(param[0].getId(), param[1].getValue());
			}
	}
}
