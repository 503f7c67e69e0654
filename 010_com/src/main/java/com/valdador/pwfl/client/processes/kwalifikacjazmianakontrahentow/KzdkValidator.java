/*
 * Registers a form validator for the contractor qualification and change-of-data process.
 * activities pairs two string keys with the validator class used for each, and ProcessValidator
 * receives that table through the override.
 */
package com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow;

import com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow.validators.ValidateDaneFinansowe;
import com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow.validators.ValidateWniosekDaneKontrahenta;
import com.valdador.pwfl.client.util.extension.validation.ProcessValidator;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

@CustomValidator(description = "Walidator procesu kwalifikacji / zmiany danych kontrahentów")
public class KzdkValidator extends ProcessValidator implements CustomValdadorFormValidator {

	@Override
	protected Map<String, Class<? extends CustomValdadorFormValidator>> activities() {
	    // This anonymous HashMap subclass fills itself in its instance initializer, so each call
	    // builds and returns a new map holding exactly these two entries.
	    return new HashMap<String, Class<? extends CustomValdadorFormValidator>>() {
	    	{
	            put("wniosek_o_kwalifikowanie__zmiane_danych_dostawcy", ValidateWniosekDaneKontrahenta.class);
	            put("uzupelnienie_danych_finansowych", ValidateDaneFinansowe.class);
	        }
	    };
	}

}
