/*
 * Validates a form by action name: "zarejestruj" checks each row of an item table stored as
 * semicolon-joined variables, and "konsultuj" checks the chosen konsultant. The row loop stops at
 * the first failing row, so each submission gets at most one table error.
 */
package com.valdador.pwfl.client.processes.zglaszanie_zapotrzebowan.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

public class ValidateRejestracjaZapotrzebowania implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		if (form.getActionName().equals("zarejestruj")) {
			validateRegister( form, errors);
		} else if (form.getActionName().equals("konsultuj") ){
			validateConsult(form, errors);
		}
	}
	
	public void validateRegister(CustomActivityForm form, ValidationErrors errors) {
		// walidacja ilosci i wyposazenia
		Map<String, String> context = form.getVariables();
		// Each column is one variable with cells joined by ';'; the limit -1 keeps trailing empty
		// cells, so "a;b;" yields three cells and the empty last one is caught below. Count and
		// equipment are read at the same index, so they need at least as many cells as
		// nazwa_przedmiotu.
		String[] subjectsArray = context.get("nazwa_przedmiotu").toString().split(";", -1);
		String[] countArray = context.get("ilosc").split(";", -1);
		String[] equipArray = context.get("wyposazenie").split(";", -1);
		String requiredEquip = context.get("wymagane_pole_wyposazenie");
		
		for(int i = 0 ; i < subjectsArray.length ; i++){
			// walidacja ilosci
			if (countArray[i].length() == 0 || subjectsArray[i].length() == 0) {
				errors.addGlobalError("Proszę poprawnie uzupełnić tabelę zapotrzebowania");
				break;
			}
			// A decimal comma is accepted by swapping it for a dot, so "2,5" parses as 2.5; text
			// that is not a number makes parseDouble throw NumberFormatException.
			Double dblCount = Double.parseDouble(countArray[i].replace(",", "."));
			if (dblCount.equals(0.0)) {
				errors.addVariableSetFieldError(0, i, "ilosc", "Ilość nie może być równa 0");
				break;
			}
			
			// walidacja wyposazenia
			if (requiredEquip.equals("TAK")) {
				if (equipArray[i].length() == 0) {
					errors.addVariableSetFieldError(0, i, "wyposazenie", "Kolumna <b>Posiadane wyposażenie</b> jest obowiązkowa dla wybranej kategorii zakupu");
					break;
				}
			}
		}
	}
	
	public void validateConsult(CustomActivityForm form, ValidationErrors errors) {
		// walidacja uzupelnienia konsultanta
		Map<String, String> context = form.getVariables();
		if (context.get("konsultant").length() == 0) {
			errors.addGlobalError("Proszę uzupełnić pole <b>Konsultant</b>.");
		} else if (context.get("konsultant").equals(form.getUserId())) {
			errors.addGlobalError("Nie możesz konsultować się z sobą samym. Proszę popraw pole <b>Konsultant</b>.");
		}
	}
}
