/*
 * Supplies ProcessValidator with a map from activity id to the validator class for that activity
 * in the advance-request process. Both acceptance activities share one validator, and their keys
 * are the same strings AcceptantPerson writes to the "action" context field.
 */
package com.valdador.pwfl.client.processes.zaliczki;

import com.valdador.pwfl.client.processes.zaliczki.validators.ValidateOdrzuc;
import com.valdador.pwfl.client.processes.zaliczki.validators.ValidateZlozenieWniosku;
import com.valdador.pwfl.client.util.extension.validation.ProcessValidator;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

@CustomValidator(description = "Walidator procesu wnioskowania o zaliczkę")
public class ZaliczkiValidator extends ProcessValidator implements
		CustomValdadorFormValidator {

	@Override
	protected Map<String, Class<? extends CustomValdadorFormValidator>> activities() {
		// Double-brace initialisation builds a new anonymous HashMap subclass on every call. An
		// activity id missing from this map has no entry to look up.
		return new HashMap<String, Class<? extends CustomValdadorFormValidator>>() {{
			put("zlozenie_wniosku", ValidateZlozenieWniosku.class);
			put("akceptacja_dyrektora_finansowego", ValidateOdrzuc.class);
			put("akceptacja_glownego_ksiegowego", ValidateOdrzuc.class);
		}};
	}	
}
