/*
 * Checks that one numeric column of a dynamic form table sums to an expected amount, or in the
 * opposite mode that it does not. validate turns the form variables into a list of row maps keyed
 * by column id via ClientParserTools, rounds each non-empty cell to two decimals and adds them up.
 * It then compares the total with the amount given as a parameter and adds at most one global
 * error to ValidationErrors.
 */
package com.valdador.pwfl.client.faktury.validators;

import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * validate reads customParameters by position: index 0 picks the mode, index 1 holds the expected
 * amount and index 2 names the column.
 */
@CustomValidator(description = "Walidacja tablicy dynamicznej na formularzu", parameters = {"isEquals","eqalsValue","idTableColum"})
public class ValidateSumTable implements CustomValdadorFormValidator {
	
	private static Logger log = Logger.getLogger(ValidateSumTable.class);
	static int firstRecordNo = 3;
	
	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
		
		log.debug("Uruchamiam walidację sumy w tabeli. Przekazane parametry");
		log.debug("eqalsValue"+customParameters[1].getValue());
		log.debug("idTableColum"+customParameters[2].getValue());
		
		// The column key comes from the third parameter's id, while the lines above log its value;
		// that id must match the key used in each row map.
		String sColumnId = customParameters[2].getId();
		// Only an id equal to "false", in any letter case, turns the equality check off; any other
		// id, including an empty one, keeps it on.
		boolean isEquals = ((customParameters[0].getId().equalsIgnoreCase("false")) ? false : true);
		
		
		// funkcja zwraca obiekt w którym kolumny są według id wzoru
		List<Map<String, String>> records = ClientParserTools
				.convertFromMapStringToListOfMaps(customActivityForm.getVariables(), sColumnId);

		// pobieranie wartości przekazanej jako parametr
		BigDecimal kwotaBrutto = new BigDecimal(customParameters[1].getValue());
		kwotaBrutto.setScale(2,BigDecimal.ROUND_HALF_DOWN);
		
		BigDecimal sum = new BigDecimal(0);
		sum.setScale(2, BigDecimal.ROUND_HALF_DOWN);
	
		// Sumowanie wartości kolumn
		Map<String, String> line;
		BigDecimal lineValue = null;

		for (Iterator<Map<String, String>> i = records.iterator(); i.hasNext();) {
			line = i.next();
			if (!line.get(sColumnId).isEmpty()) {
				// Non-numeric text makes the BigDecimal constructor throw NumberFormatException,
				// so no error is added for this form.
				lineValue = new BigDecimal(line.get(sColumnId));
				// Each cell is rounded before it is added, and HALF_DOWN sends exact halves toward
				// zero: "12.345" becomes 12.34 but "12.346" becomes 12.35.
				lineValue = lineValue.setScale(2,BigDecimal.ROUND_HALF_DOWN);
				sum=sum.add(lineValue);
			}
		}
		
		sum.setScale(2, BigDecimal.ROUND_HALF_DOWN);

		// Generowanie wartości błędu
		//Wariant 1 flaga jak true wtedy suma róźna od kwoty brutto
		if (sum.compareTo(kwotaBrutto) != 0 && isEquals) {
			validationErrors.addGlobalError("Suma kwot w tabeli dekretu powinna wynosić "
					+ kwotaBrutto.toString().replaceAll("\\.", ",") + " a wynosi "
							+ sum.toString().replaceAll("\\.", ","));
		}
		//Wariant 2 flaga jak false wtedy suma równa od kwoty brutto
		else if(sum.compareTo(kwotaBrutto)==0 && isEquals==false){
			validationErrors.addGlobalError("W przypadku przesłania kwota w dekrecie nie może być rozpisana w 100%");
			
		}
	}
}
