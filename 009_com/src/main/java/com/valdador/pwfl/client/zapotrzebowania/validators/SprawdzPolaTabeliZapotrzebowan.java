/*
 * Validates the demand table in two passes that add to the same error collection. The first pass
 * always runs and requires the listed descriptive and costing columns in every row. The second
 * runs only when OrderTaskChecker returns true and also requires unit, unit price and net value,
 * with zero not accepted.
 */
package com.valdador.pwfl.client.zapotrzebowania.validators;

import com.valdador.pwfl.client.validators.ClientTableValidator;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

@CustomValidator(description = "Sprawdza czy uzupelnine sa pola tabeli")
public class SprawdzPolaTabeliZapotrzebowan implements CustomValdadorFormValidator {

	private static final String ERROR_MSG = "W tabeli zapotrzebowań nie wszystkie wymagane pola zostały uzupełnione";
	/**
	 * Columns required in every row regardless of process stage.
	 */
	private static final String[] COLUMNS_FOR_NAVISION = { "nazwa", "act_segment", "kontrakt", "kod_departamentu",
			"mpk", "ilosc", "jednostka_miary", "rodzaj_kosztu_tab" };

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		Map<String, String> formValues = customActivityForm.getVariables();
		ClientTableValidator ctv = new ClientTableValidator(formValues, "tabela_proces_zapotrzebowan", ERROR_MSG,
				COLUMNS_FOR_NAVISION);

		// Both passes use the same message, so a form failing both can show it twice.
		ctv.validate(validationErrors);

		String activityDefId = customActivityForm.getActivityDefId();
		OrderTaskChecker checker = new OrderTaskChecker(formValues, activityDefId);
		
		if(checker.check()){
			String[] unitPrice = { "jednostka_miary", "cena_jednostkowa", "wartosc_netto" };
			ClientTableValidator ctvz = new ClientTableValidator(formValues, "tabela_proces_zapotrzebowan", ERROR_MSG,
					unitPrice);
			// Zero is disallowed only in this second pass; the first validator's zero handling is
			// left as constructed.
			ctvz.setCanBeZero(false);
			ctvz.validate(validationErrors);
		}
	}

}
