/*
 * Requires the number fields that match the document kind chosen in umowa_aneks. Any value other
 * than "Aneks" needs nr_umowy. "Aneks" needs both the annex number and the original agreement
 * number.
 */
package com.valdador.pwfl.client.umowy.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

@CustomValidator(description = "Sprawdzenie czy wypełniony jest numer umowy aneksu")
public class SprawdzCzyWypelnionyNumerAneksuUmowy implements CustomValdadorFormValidator {
	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		Map<String, String> formData = customActivityForm.getVariables();

		String agreementAnex = formData.get("umowa_aneks");

		// The comparison is exact and case-sensitive, so a value such as "aneks" is handled as an
		// agreement, not an annex.
		if (!agreementAnex.equals("Aneks")) {
			String agreement = formData.get("nr_umowy");

			if (agreement.isEmpty())
				validationErrors.addFormFieldError("nr_umowy", "Numer umowy jest wymagany");
		} else {
			String anex = formData.get("nr_aneksu");
			// The annex checks run independently, so one form can get two field errors at once.
			// Values are not trimmed, so a field holding only spaces counts as filled.
			if (anex.isEmpty())
				validationErrors.addFormFieldError("nr_aneksu", "Numer aneksu jest wymagany");

			String prevAgreement = formData.get("nr_umowy_dok_pierw");
			if (prevAgreement.isEmpty())
				validationErrors.addFormFieldError("nr_umowy_dok_pierw", "Numer umowy pierwotnej jest wymagany");
		}
	}
}
