/*
 * Requires that the current process has at least one attached document of the class named by the
 * first parameter. The lookup and the default error message come from ClientDocumentValidator.
 */
package com.valdador.pwfl.client.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description = "Sprawdzenie czy podłączono dokument ", parameters = "nazwa klasy dokumentów")
public class SprawdzCzyPodlaczonoDokument implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(SprawdzCzyPodlaczonoDokument.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		log.debug("Rozpoczynam sprawdzanie podłączenia dokumentu");
		// The class name is taken from the parameter's id, not from its value.
		String sClassName = customParameters[0].getId();
		String sProcessId = customActivityForm.getProcessId();
		Map<String, String> mProcess = customActivityForm.getVariables();

		ClientDocumentValidator clientDocumentValidator = new ClientDocumentValidator(sClassName, sProcessId, mProcess);
		clientDocumentValidator.validate(validationErrors);
	}
}
