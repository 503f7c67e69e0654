/*
 * Checks a transport order form according to the action the user picked. On zatwierdz_zlecenie
 * with insurance set to "tak" in any letter case, it records a field error for each empty cargo
 * field and for an empty suma_ubezpieczenia. On anuluj it records a confirmation question instead
 * of errors. Other actions pass unchecked.
 */
package com.valdador.pwfl.client.processes.zleceniatransportowe.validators;

import com.valdador.pwfl.form.util.object.Confirmation;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateOpracowanieZleceniaTransportowego implements CustomValdadorFormValidator {
	
	@Override
	public void validate(CustomActivityForm activityType, ValidationErrors errors,
			CustomParameter... customParameters) {

		if (activityType.getActionName().equals("zatwierdz_zlecenie") ) {
			if (activityType.getVariables().get("czy_wymagane_jest_ubezpieczenie").equalsIgnoreCase("tak")) {
				String[] variables = {"liczba_paczek","liczba_elementow_w_paczkach", "waga_netto", "waga_brutto", "wartosc_towaru", "waluta" };
				// Each empty field gets its own error, so three empty fields give three messages.
				for (String varId: variables) {

					if (activityType.getVariables().get(varId).isEmpty()) {
						errors.addFormFieldError(varId, "Proszę uzupełnić pole");
					}
				}	
			}
			if (activityType.getVariables().get("czy_wymagane_jest_ubezpieczenie").equalsIgnoreCase("tak")) {
				if (activityType.getVariables().get("suma_ubezpieczenia").isEmpty()) {
					errors.addFormFieldError("suma_ubezpieczenia", "Proszę uzupełnić pole");
				}
			}
		} else if (activityType.getActionName().equals("anuluj")) {
			// A confirmation is added in place of a field error, so the user is asked to confirm
			// cancelling the process.
			Confirmation confirmation = new Confirmation();
		    confirmation.setMessage("Na pewno chcesz anulować proces?");
		    confirmation.setTitle("Uwaga");
		    errors.addConfirmation(confirmation);
		}

	}
}
