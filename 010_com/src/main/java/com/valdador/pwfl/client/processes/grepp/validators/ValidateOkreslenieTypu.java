/*
 * Checks the report-type form when the user confirms it. The value of "typ_raportu" decides
 * whether the name and registration fields must be filled or must stay empty. The value of
 * "okres_raportu" decides which date fields are required. Both groups of checks run on every
 * confirm, so their errors add up in the same ValidationErrors. A year typed for a monthly report
 * must also parse as an integer no lower than 1990.
 */
package com.valdador.pwfl.client.processes.grepp.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateOkreslenieTypu implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm activityForm, ValidationErrors errors, CustomParameter... parameters) {
		// Only the "zatwierdz" action is checked, and the match is case-sensitive; any other
		// action returns without adding errors.
		if (activityForm.getActionName().equals("zatwierdz")) {
			this.validateConfirm(activityForm, errors);
		}
	}

	private void validateConfirm(CustomActivityForm activityForm, ValidationErrors errors) {

		// Name and registration number are required for a single-vehicle report and must stay
		// empty for any other report type. Every variable read below must not be null.
		if (activityForm.getVariables().get("typ_raportu").equals("Pojedynczy samochód")) {

			if (activityForm.getVariables().get("nazwisko").length() == 0) {

				errors.addFormFieldError("nazwisko", "Proszę uzupełnić pole <b>Imię i nazwisko</b>");
			}

			if (activityForm.getVariables().get("nr_rejestracyjny").length() == 0) {

				errors.addFormFieldError("nr_rejestracyjny", "Proszę uzupełnić pole <b>Numer rejestracyjny</b>");
			}
		} else {

			if (activityForm.getVariables().get("nazwisko").length() > 0) {

				errors.addFormFieldError("nazwisko", "W wybranym typie raportu pole powinno pozostać puste");
			}

			if (activityForm.getVariables().get("nr_rejestracyjny").length() > 0) {

				errors.addFormFieldError("nr_rejestracyjny", "W wybranym typie raportu pole powinno pozostać puste");
			}
		}

		// These period checks run whatever the report-type checks found. A period other than "Rok
		// finansowy" or "Miesięczny" adds no period errors.
		if (activityForm.getVariables().get("okres_raportu").equals("Rok finansowy")) {

			if (activityForm.getVariables().get("data_początkowa").length() == 0) {

				errors.addFormFieldError("data_początkowa", "Proszę uzupełnić pole");
			}

			if (activityForm.getVariables().get("data_koncowa").length() == 0) {

				errors.addFormFieldError("data_koncowa", "Proszę uzupełnić pole");
			}
		} else if (activityForm.getVariables().get("okres_raportu").equals("Miesięczny")) {

			if (activityForm.getVariables().get("miesiac").length() == 0) {

				errors.addFormFieldError("miesiac", "Proszę uzupełnić pole");
			}

			// An empty year gets only the fill-in message; isValidYear runs only on a non-empty
			// value, so this field never gets both errors.
			if (activityForm.getVariables().get("rok").length() == 0) {

				errors.addFormFieldError("rok", "Proszę uzupełnić pole");
			} else if (!isValidYear(activityForm.getVariables().get("rok"))) {

				errors.addFormFieldError("rok", "Proszę wpisać poprawny Rok rozliczenia delegacji (ryczałtu)");
			}
		}
	}

	/**
	 * Parses the whole string as an int. "2023" gives true and "1989" gives false. " 2023", "20a3"
	 * and "99999999999" (too large for int) all throw NumberFormatException and give false.
	 */
	private static boolean isValidYear(String value) {
		try {
			return Integer.parseInt(value) >= 1990;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
