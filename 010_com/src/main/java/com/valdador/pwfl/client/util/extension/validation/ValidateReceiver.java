/*
 * Ensures a task recipient is chosen and is someone other than the current user; if the first
 * parameter is missing, blank, or equals the user id ignoring case, a fixed global error is added.
 */
package com.valdador.pwfl.client.util.extension.validation;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja wypełnienia odbiorcy zadania", parameters = {"Odbiorca zadania"})
public class ValidateReceiver implements CustomValdadorFormValidator{
	 
	private static Logger log = Logger.getLogger(ValidateReceiver.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters){

		log.info("Validating ValidateReceiver");
		
		boolean bResult = false;
		// The length check comes first, so a call with no parameters reports the error instead of
		// throwing; for user "USER1", receiver "user1" fails while "USER2" passes.
		if(customParameters.length>0 && StringUtils.isNotBlank(customParameters[0].getValue()) &&    
				customParameters[0].getValue().compareToIgnoreCase(customActivityForm.getUserId()) != 0){
			bResult = true; 
		}
		
		if(bResult==false){
			validationErrors.addGlobalError("Proszę uzupełnić odbiorcę do którego ma zostać wysłane zadanie lub zmienić swój login na inną osobę");
		}
	}
}
