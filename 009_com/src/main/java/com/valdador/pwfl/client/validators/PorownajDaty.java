/*
 * Compares the dates in the first and third parameters using the sign in the second. When the
 * relation holds, it puts the fourth parameter's message on the first date field and also adds a
 * generic global error. Dates that cannot be converted instead get a fixed message on the same
 * field. Each validate call stores the error sink and the first field id in fields, which
 * setDateId then reads, so an instance carries state between the call and its helper.
 */
package com.valdador.pwfl.client.validators;

import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Date;

@CustomValidator(description = "Porównanie dat czy nie są wcześniejsze późniejsze", parameters = { "Piersza data",
		"stosunek dat > większa lub < mniejsza", "Druga data", "Komunikat w przypadku spełnienia warunku" })
public class PorownajDaty implements CustomValdadorFormValidator {
	private String firstDateId;
	ValidationErrors validationErrors;

	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		firstDateId = customParameters[0].getId();
		this.validationErrors = validationErrors;
		String sFirstDate = customParameters[0].getValue();
		String sSeconDate = customParameters[2].getValue();

		Date firstDate = ClientParserTools.convertDateFromStringToDate(sFirstDate);
		Date secondDate = ClientParserTools.convertDateFromStringToDate(sSeconDate);

		// When either date fails to parse. Otherwise the comparison runs on the raw strings.
		if (firstDate == null || secondDate == null) {
			setDateId("Uzupełnij pola dat poprawnymi wartościami");
		} else {
			String sign = customParameters[1].getValue();
			String errorMsg = customParameters[3].getValue();
			// Strings are ordered character by character, which matches date order only for
			// fixed-width formats such as yyyy-MM-dd. Any sign other than exactly ">" or "<" adds
			// no error.
			if (sign.equals(">") && sFirstDate.compareTo(sSeconDate) > 0)
				setDateId(errorMsg);
			else if (sign.equals("<") && sFirstDate.compareTo(sSeconDate) < 0) {
				setDateId(errorMsg);
			}
		}
	}

	// Every error adds one global message plus one field message on the first date.
	private void setDateId(String msg) {
		validationErrors.addGlobalError("Sprawdź fromularz");
		validationErrors.addFormFieldError(firstDateId, msg);
	}
}
