/*
 * Requires at least one row of a table column to hold a given value. The first parameter's value
 * is the column as ';'-separated text, the second the wanted value; if no entry equals it exactly,
 * the third parameter's value becomes a global error.
 */
package com.valdador.pwfl.client.util.extension.validation;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

@CustomValidator(description = "Sprawdzenie czy przynajmniej jeden wiersz tabeli ma ustawioną podaną wartość", parameters =
		{"Nazwa zmiennej ze sprawdzaną wartością warunkową", "Wartość warunku", "Komunikat"})
public class ValidateNoZeroTableValue implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, 
			CustomParameter... customParameter) {
		
		boolean bResult = false; 
		String tableColumnValueToCheck = customParameter[0].getValue();
		String tableColumnCompareValue = customParameter[1].getValue();
	
		// Limit -1 keeps trailing empty entries, so for "A;B;" an empty wanted value matches the
		// last row, which a plain split would drop.
		String[] tableColumnValuesToCheck = tableColumnValueToCheck.split(";", -1);
		for(int i=0; i<tableColumnValuesToCheck.length; i++){

			String columnValuesToCheck = tableColumnValuesToCheck[i];
			// compareTo == 0 is a case-sensitive equality test: "a" does not satisfy a wanted "A".
			if(columnValuesToCheck.compareTo(tableColumnCompareValue) == 0)
				bResult = true;
		}
		
		if(bResult == false){
			validationErrors.addGlobalError(customParameter[2].getValue());
		}
	}
}
