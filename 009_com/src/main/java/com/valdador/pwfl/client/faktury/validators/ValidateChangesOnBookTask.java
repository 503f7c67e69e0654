/*
 * Checks that the amounts in one column of a dynamic form table add up to an expected total or, in
 * the other mode, that they do not. Three positional parameters drive it. The first parameter's id
 * selects the mode, the second's value is the expected total, and the third's id names the column.
 * ClientParserTools splits the form variables into one map per row, and each non-empty cell is
 * summed at two decimals.
 */
package com.valdador.pwfl.client.faktury.validators;

import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja tablicy dynamicznej na formularzu",
		parameters = {"isEquals", "eqalsValue", "idTableColum"})
public class ValidateChangesOnBookTask implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(ValidateChangesOnBookTask.class);
	static int firstRecordNo = 3;

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
		log.debug("Uruchamiam walidację sumy w tabeli. Przekazane parametry");
		log.debug("eqalsValue" + customParameters[1].getValue());
		log.debug("idTableColum" + customParameters[2].getValue());

		String sColumnId = customParameters[2].getId();
		// The parameter id is read rather than its value; "false" in any letter case selects the
		// must-not-equal mode, and any other id means the sum must equal.
		boolean isEquals = !customParameters[0].getId().equalsIgnoreCase("false");
		
		List<Map<String,String>> records = ClientParserTools.convertFromMapStringToListOfMaps(customActivityForm.getVariables(),sColumnId);
	
		// The expected total must be a plain decimal with a dot; a comma or an empty value throws
		// NumberFormatException out of validate.
		BigDecimal kwotaBrutto = new BigDecimal(customParameters[1].getValue());
		kwotaBrutto.setScale(2, BigDecimal.ROUND_HALF_DOWN);
		BigDecimal sum = new BigDecimal(0);
		sum.setScale(2, BigDecimal.ROUND_HALF_DOWN);
		BigDecimal lineValue = null;
		for(Map<String,String> line : records){
			// Empty cells are skipped; every other cell is rounded half-down to two decimals
			// before it is added, so 10.005 becomes 10.00.
			if(!line.get(sColumnId).isEmpty()){
				lineValue = new BigDecimal(line.get(sColumnId));
				lineValue = lineValue.setScale(2, BigDecimal.ROUND_HALF_DOWN);
				sum = sum.add(lineValue);
			}

		}

		sum.setScale(2, BigDecimal.ROUND_HALF_DOWN);
		// compareTo ignores scale, so a total of 100 equals a sum of 100.00. With an expected
		// 250.50 and a sum of 200.00, the message shows "250,50" and "200,00".
		if (sum.compareTo(kwotaBrutto) != 0 && isEquals) {
			validationErrors.addGlobalError("Suma kwot w tabeli dekretu powinna wynosić " + kwotaBrutto.toString().replaceAll("\\.", ",") + " a wynosi " + sum.toString().replaceAll("\\.", ","));

		} else if (sum.compareTo(kwotaBrutto) == 0 && !isEquals) {
			// In the must-not-equal mode, a sum that exactly matches the total is rejected and any
			// difference passes.
			validationErrors.addGlobalError("W przypadku przesłania kwota w dekrecie nie może być rozpisana w 100%");

		}
	}

}
