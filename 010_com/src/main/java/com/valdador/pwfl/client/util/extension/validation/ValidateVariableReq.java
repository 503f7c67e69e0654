/*
 * Fails the form with one global error when the value of its first parameter is blank. The message
 * defaults to a fixed text followed by that parameter's id, and is replaced by the second
 * parameter's value when that value is non-blank.
 */
package com.valdador.pwfl.client.util.extension.validation;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja wypełnienia zmiennej", 
                 parameters = {"Nazwa zmiennej", "Komunikat"})
public class ValidateVariableReq implements CustomValdadorFormValidator {
	
	private static Logger log = Logger.getLogger(ValidateVariableReq.class);	
	@Override
	public void validate(CustomActivityForm customActivityForm, 
            ValidationErrors validationErrors, 
            CustomParameter... customParameters) 
	{
		log.info("Validating ValidateVariableReq");
		// Stays false when no parameter is given or when the first value is null, empty or
		// whitespace.
		boolean bResult = false;
		if(customParameters.length > 0)
		{
			if(StringUtils.isNotBlank(customParameters[0].getValue()))
			{
				bResult = true;					
			}
		}

		if(bResult == false)
		{
			String message = "Proszę uzupełnić wartość zmiennej:"+customParameters[0].getId();
			// Custom text wins only when it is non-blank; a blank second parameter keeps the
			// default message.
			if(customParameters.length > 1)
			{
				if(StringUtils.isNotBlank(customParameters[1].getValue()))
				{
					message = customParameters[1].getValue();
				}
			}
			validationErrors.addGlobalError(message);
		}
	}
}
