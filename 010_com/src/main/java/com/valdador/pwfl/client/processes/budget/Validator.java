/*
 * Registers ValidateYearSelection as the form validator for the activity "budzet_act2", through
 * the activity map that its ProcessValidator base asks for.
 */
package com.valdador.pwfl.client.processes.budget;

import com.valdador.pwfl.client.processes.budget.validators.ValidateYearSelection;
import com.valdador.pwfl.client.util.extension.validation.ProcessValidator;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

public class Validator extends ProcessValidator implements CustomValdadorFormValidator {
	@Override
	protected Map<String, Class<? extends CustomValdadorFormValidator>> activities() {
		// The anonymous HashMap subclass fills itself in its initializer, and each call returns a
		// fresh map.
		return new HashMap<String, Class<? extends CustomValdadorFormValidator>>() {{
		    put("budzet_act2", ValidateYearSelection.class);
		}};
	}

}
