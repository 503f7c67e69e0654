/*
 * Limits the length of one form field. The three custom parameters give the field (its id and
 * current value), a display name and the maximum number of characters.
 */
package com.valdador.pwfl.client.faktury.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

@CustomValidator(
        description="Walidacja ilości znaków dla pola"
      , parameters={"Zmienna formularza", "Nazwa pola", "Max znaków"}
)
public class SprawdzIloscZnakowDlaPola implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(SprawdzIloscZnakowDlaPola.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
		String fieldValue = customParameters[0].getValue();
		String fieldId = customParameters[0].getId();
		String fieldName = customParameters[1].getValue();
		try{
			Integer max = Integer.parseInt(customParameters[2].getValue());
			// Counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts as
			// two.
			int charsAmount = fieldValue.toCharArray().length;
			log.debug("Pole " + fieldId + " ma " + charsAmount + " znaków.");
			// Only a length strictly above max fails: with max 10, ten characters pass, while
			// eleven add both a field error and a global error.
			if(Integer.compare(charsAmount, max) > 0){
				validationErrors.addFormFieldError(fieldId, "Wartość tego pola może zawierać maksymalnie <b>" + max + "</b> znaków.");
				validationErrors.addGlobalError("Maksymalna ilość znaków dla pola " + fieldName + " <b>została przekroczona</b>.");
			}
		}catch(Exception ex){
			log.debug(ex.getMessage(), ex);
			validationErrors.addGlobalError(ex.getMessage());
		}
	}

}
