/*
 * Overrides activities() from ProcessValidator to return a table from workflow activity id to the
 * validator class for that activity's form. Only "okreslenie_typu" is mapped here, to
 * ValidateOkreslenieTypu, and each call builds a new anonymous HashMap.
 */
package com.valdador.pwfl.client.processes.grepp;

import com.valdador.pwfl.client.processes.grepp.validators.ValidateOkreslenieTypu;
import com.valdador.pwfl.client.util.extension.validation.ProcessValidator;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

public class Validator extends ProcessValidator implements CustomValdadorFormValidator {

	@Override
	protected Map<String, Class<? extends CustomValdadorFormValidator>> activities() {
		return new HashMap<String, Class<? extends CustomValdadorFormValidator>>() {
			{
				put("okreslenie_typu", ValidateOkreslenieTypu.class);
			}
		};
	}
}
