/*
 * Form validator that reports a field error when the first parameter's value is null or empty. The
 * message comes from the second parameter, and the error is attached to the field named by the
 * first parameter's id.
 */
package com.valdador.pwfl.client.processes.srodki_trwale.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

// TASK: sprawdza czy pole jest puste
// PARAMETRY: xpdlId pola, komunikat o błędzie

@CustomValidator(description = "Walidacja: sprawdza czy pole jest puste", parameters = { "pole", "komunikat" })
public class FieldIsEmpty implements CustomValdadorFormValidator {
	public static Logger log = Logger.getLogger(FieldIsEmpty.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		log.info("*** Validating FieldIsEmpty ***");
		// Parameters are read by position, so fewer than two parameters throws
		// ArrayIndexOutOfBoundsException.
		String pole = customParameters[0].getValue();
		String nazwaPola = customParameters[0].getId();
		String komunikat = customParameters[1].getValue();

		// Null is tested first, so isEmpty is never called on a null value.
		if (pole == null || pole.isEmpty() || pole.equals("")) {
			validationErrors.addFormFieldError(nazwaPola, komunikat);
		}

	}
}
