/*
 * Validates a form by action name: "akceptuj" checks the item table, the total cost and, outside
 * urgent mode, the podstawa_zakupu field; "odrzuc" and "cofnij" need a comment by the current
 * user; "konsultuj" and "przekaz" need a konsultant or kupujacy other than the user. The separate
 * checks in the accept path do not stop each other, so one submission can collect several errors.
 */
package com.valdador.pwfl.client.processes.zglaszanie_zapotrzebowan.validators;

import com.valdador.pwfl.client.util.extension.validation.ValidationFunctions;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

public class ValidateUzupelnienieDanych implements CustomValdadorFormValidator {
	
	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		if (form.getActionName().equals("akceptuj")) {
			validateAccept(form, errors);
		} else if (form.getActionName().equals("odrzuc") || form.getActionName().equals("cofnij")) {
			validateDeny(form, errors);
		} else if (form.getActionName().equals("konsultuj")) {
			validateConsult(form, errors);
		} else if (form.getActionName().equals("przekaz")) {
			validateForward(form, errors);
		} 
		
	}
	
	private void validateAccept(CustomActivityForm form, ValidationErrors errors) {
		
		// walidacja wypelnienia pozycji zapotrzebowania
		Map<String, String> context = form.getVariables();
		String[] subjectsArray = context.get("nazwa_przedmiotu").toString().split(";", -1);
		String[] countArray = context.get("ilosc").split(";", -1);
		
		if(subjectsArray.length<=0){
			errors.addGlobalError("Proszę uzupełnić co najmniej jedną pozycję w tabeli zapotrzebowania");		
		}
		
		// Stops at the first row whose name or count is empty, giving one global error; unlike the
		// registration check, a count of zero is not rejected here.
		for(int i = 0 ; i < subjectsArray.length ; i++){
			if (countArray[i].length() == 0 || subjectsArray[i].length() == 0) {
				errors.addGlobalError("Proszę poprawnie uzupełnić tabelę zapotrzebowania");
				break;
			}
		}
		
		// walidacja podstawy zakupu
		Double dKwota = Double.valueOf(context.get("suma_koszt"));
		if (dKwota <= 0) {
			errors.addGlobalError("Kwota zapotrzebowania nie może być równa ani mniejsza niż 0. Proszę poprawnie uzupełnić tabelę zapotrzebowania.");
		}
		
		// The basis field is required only when tryb_pilny equals "nie" ignoring case, so "NIE"
		// counts too; any other value lets it stay empty.
		if (context.get("tryb_pilny").equalsIgnoreCase("nie")) {
			if (context.get("podstawa_zakupu").length() == 0) {
				errors.addFormFieldError("podstawa_zakupu", "Proszę uzupełnić pole <b>Podstawa zakupu</b>.");
			}
		}
	}
	
	private void validateDeny(CustomActivityForm form, ValidationErrors errors) {
		// walidacja uzupelnienia komentarza
		boolean isCommented = ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId());
		
		if (!isCommented) {
			errors.addGlobalError("Proszę uzasadnić przyczynę cofnięcia/odrzucenia w komentarzu.");
		}	
	}
	
	private void validateConsult(CustomActivityForm form, ValidationErrors errors) {
		// walidacja uzupelnienia konsultanta
		if (form.getVariables().get("konsultant").length() == 0) {
			errors.addGlobalError("Proszę uzupełnić pole <b>Konsultant</b>.");
		} else if (form.getVariables().get("konsultant").equals(form.getUserId())) {
			errors.addGlobalError("Nie możesz konsultować się z sobą samym. Proszę popraw pole <b>Konsultant</b>.");
		}
	}
	
	private void validateForward(CustomActivityForm form, ValidationErrors errors) {
		// walidacja uzupelnienia kupujacego
		if (form.getVariables().get("kupujacy").length() == 0) {
			errors.addFormFieldError("kupujacy", "Proszę uzupełnić pole <b>Kupujący</b>.");
		}
		if (form.getVariables().get("kupujacy").equals(form.getUserId())) {
			errors.addFormFieldError("kupujacy", "Nie możesz przekazać zadania do siebie samego. Proszę popraw pole <b>Kupujący</b>.");
		}
	}
}
