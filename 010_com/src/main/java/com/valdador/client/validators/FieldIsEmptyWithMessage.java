/*
 * Checks one form field for a missing value. The first parameter's value is the field content and
 * its id names the field. When the content is null or the empty string, the second parameter's
 * value is recorded as an error on that field.
 */
package com.valdador.client.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja: sprawdza czy pole jest puste", 
		parameters = { "pole","treść wiadomości"})
public class FieldIsEmptyWithMessage implements CustomValdadorFormValidator {
	public static Logger log = Logger.getLogger(FieldIsEmptyWithMessage.class);
	
	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		log.info("*** Validating FieldIsEmpty ***");
		
	    String pole = customParameters[0].getValue();
	    String nazwaPola = customParameters[0].getId();
	    String komunikat = customParameters[1].getValue();
	         
	    // A value made only of spaces does not count as empty here, so it passes.
	    if (pole == null || pole.isEmpty() || pole.equals("")){
	    	validationErrors.addFormFieldError(nazwaPola, komunikat);
	    }
	}
}
