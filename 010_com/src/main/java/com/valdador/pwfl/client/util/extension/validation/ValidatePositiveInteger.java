/*
 * Accepts only a whole number greater than zero in the first parameter's value and otherwise adds
 * the second parameter's value as a global error, at most once per call.
 */
package com.valdador.pwfl.client.util.extension.validation;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja czy podana wartość liczbowa jest większa od 0", parameters = 
	{"Sprawdzana zmienna", "Komunikat"})
public class ValidatePositiveInteger implements CustomValdadorFormValidator  {
	
	private static Logger log = Logger.getLogger(ValidatePositiveInteger.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		
		log.info("ValidatePositiveInteger");
		 
		String value = customParameters[0].getValue();
		// Empty text, decimals like "1.5" or out-of-range numbers throw NumberFormatException,
		// which is reported with the configured message.
		long longValue;
		try {
			// A leading sign is accepted, so "+7" parses to 7 and passes, while surrounding spaces
			// make parsing fail; a null value also throws NumberFormatException.
			longValue = Long.valueOf(value);
		} catch (NumberFormatException e) {
			validationErrors.addGlobalError(customParameters[1].getValue());
			return;
		}
		
		// Zero and negative numbers such as "-3" parse fine but are rejected here.
		if(longValue <= 0){
			validationErrors.addGlobalError(customParameters[1].getValue());
		}			
	}
}
