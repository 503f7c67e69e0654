/*
 * Checks that the required columns of the form's decree table are filled. The check is delegated
 * to ClientTableValidator with the table id, ERROR_MSG and the required column ids, and problems
 * are recorded in the passed ValidationErrors.
 */
package com.valdador.pwfl.client.faktury.validators;

import com.valdador.pwfl.client.validators.ClientTableValidator;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

@CustomValidator(
        description="Sprawdza czy uzupelnine sa pola tabeli"
)
public class SprawdzPolaTabeliDekretacji implements CustomValdadorFormValidator {

	private static final String ERROR_MSG = "W tabeli dekretacji nie wszystkie wymagane pola zostały uzupełnione";
	/**
	 * These nine column ids are passed as the required columns of tabela_dekertacja_faktury;
	 * editing the array changes which columns are checked.
	 */
	private static final String [] COLUMNS_FOR_NAVISION = {"nazwa", "act_segment", "kontrakt", "kod_departamentu", "mpk", "ilosc", "jednostka_miary", "cena_jednostkowa", "wartosc_netto"};

	@Override
	public void validate(CustomActivityForm customActivityForm,
			ValidationErrors validationErrors, CustomParameter... customParameters) {
		// Custom parameters are ignored; only the form variables are used.
		Map<String, String> formValues = customActivityForm.getVariables();
		ClientTableValidator ctv = new ClientTableValidator(formValues, "tabela_dekertacja_faktury", ERROR_MSG, COLUMNS_FOR_NAVISION);
		ctv.validate(validationErrors);
	}

}
