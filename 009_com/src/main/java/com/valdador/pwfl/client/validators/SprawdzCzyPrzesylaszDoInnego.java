/*
 * Checks the task recipient in two steps. First the selected-user fields must be filled; then the
 * selected user must not be the one running the task. Messages come from the first two parameters,
 * with built-in defaults when those are set to "null". Any failure ends as a global error with the
 * same text, and the self-selection case also marks the name field.
 */
package com.valdador.pwfl.client.validators;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.client.tools.ClientValidatorTools;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.util.FinderFactory;

import java.util.Map;

@CustomValidator(description = "Walidacja wypełnienia odbiorcy zadania", parameters = { "komentarz w przypadku nie wybrania użytkownika",
		"komentarz w przypadku wybrania siebie samego", "login wybranego użytkownika",
		"imię i nazwisko wybranego użytkownika" })
public class SprawdzCzyPrzesylaszDoInnego implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		Map<String, String> valuesToCheck = ClientValidatorTools.getFileToCheck(customParameters, 2);
		String sResult = ClientValidatorTools.validateFieldFromForm(valuesToCheck, validationErrors,
				ClientValidatorTools.getCustomParameterValueOrStandard(customParameters[0], "Wybierz użytkownika"));

		// A non-empty result from the field check is replaced by the no-user message, so the self
		// check below is skipped.
		if (sResult.isEmpty() == false) {
			sResult = ClientValidatorTools.getCustomParameterValueOrStandard(customParameters[0], "Wybierz użytkownika");
		}

		if (sResult.isEmpty()) {
			String sPickLogin = customParameters[2].getValue();
			String sPickName = customParameters[3].getValue();
			String sLoignExcecutor = customActivityForm.getUserId();

			UserFinder userFinder = FinderFactory.getUserFinder();
			// The task executor is looked up by login so that full names can be compared as well.
			// The lookup must find a user, since getFullName is called on the result directly.
			User user = userFinder.findByUserName(sLoignExcecutor);

			// A match on either login or full name counts as picking oneself, so another user with
			// the same full name is also rejected.
			if (sPickLogin.equals(sLoignExcecutor) || sPickName.equals(user.getFullName())) {
				String sComment = ClientValidatorTools.getCustomParameterValueOrStandard(customParameters[1],
						"Wybierz innego użytkownika");
				validationErrors.addFormFieldError(customParameters[3].getId(), sComment);
				sResult = sComment;
			}
		}

		if (sResult.isEmpty() == false) {
			validationErrors.addGlobalError(sResult);
		}
	}
}
