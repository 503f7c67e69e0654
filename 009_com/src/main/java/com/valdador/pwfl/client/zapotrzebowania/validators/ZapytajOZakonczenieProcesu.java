/*
 * Always adds the same confirmation question asking whether to end the process, whatever the form
 * holds; it adds no errors and ignores its parameters.
 */
package com.valdador.pwfl.client.zapotrzebowania.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

@CustomValidator(description = "Sprawdza czy rozliczono jakąś pozycję i czy każda linia ma status")
public class ZapytajOZakonczenieProcesu implements CustomValdadorFormValidator  {

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		
		validationErrors.addConfirmation("Wybrane pozycje nie zostaną podłączone. Czy na pewno chcesz zakończyć proces?");

	}

}
