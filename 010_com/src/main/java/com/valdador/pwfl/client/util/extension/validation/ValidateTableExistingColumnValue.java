/*
 * Passes when at least one entry of a ';'-separated column value, taken from the first parameter,
 * exactly equals the second parameter's value; otherwise the third parameter's value is added as a
 * global error. The logic is the same as in ValidateNoZeroTableValue.
 */
package com.valdador.pwfl.client.util.extension.validation;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

@CustomValidator(description = "Sprawdzenie czy przynajmniej jedna wartość danej kolumny jest zgodna z podaną wartością. Jeśli nie to" +
		" wyświetlany jest błąd.", parameters =
		{"Nazwa sprawdzanej zmiennej", "Wartość warunku", "Komunikat"})
public class ValidateTableExistingColumnValue implements CustomValdadorFormValidator {
	
	 private static Logger log = Logger.getLogger(ValidateTableExistingColumnValue.class);
	/* przykładowo: sprawdzanie czy istnieje taki rodzaj poręczenia jak X */
	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters){
		
		log.info("Validating ValidateTableExistingColumnValue");

		boolean bSucces = false;
		String tableColumnValue = customParameters[0].getValue();
		String tableColumnCompareValue = customParameters[1].getValue();
	
		// With limit -1 empty entries are kept, even at the end: "X;;" splits into three entries,
		// two of them empty, so an empty condition value passes.
		String[] tableColumnValues = tableColumnValue.split(";", -1);
		for(int i=0; i<tableColumnValues.length; i++){

			String columnValue = tableColumnValues[i];
			// Case-sensitive comparison; the loop does not stop on a match, which does not change
			// the result.
			if(columnValue.compareTo(tableColumnCompareValue) == 0)
				bSucces = true;
		}
		
		// Empty column text still yields one empty entry, so only an empty condition value can
		// pass it.
		if(bSucces == false){
			validationErrors.addGlobalError(customParameters[2].getValue());
		}	
	}
}
