/*
 * Adds a global error, using the first parameter's text, when all of the configured table fields
 * are empty, meaning no row has been filled. Parameters 1 to 6 name the table fields. Slots whose
 * id is "brak" or "null", in any case, are ignored.
 */
package com.valdador.pwfl.client.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja dodania wiersza", parameters = { "Treść komentarza", "pole tabeli",
		"pole tabeli", "pole tabeli", "pole tabeli", "pole tabeli", "pole tabeli" })
public class SprawdzCzyDodanyWiersz implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(SprawdzCzyDodanyWiersz.class);

	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		// Takes slots 1 to 6. With fewer than seven parameters the copy is padded with null
		// entries, and getTableFieldsValues calls getId on every entry, so all seven slots must be
		// configured.
		List<String> fieldTableValues = getTableFieldsValues(Arrays.copyOfRange(customParameters, 1, 7));
		boolean areElementsAreEmpty = checkAllTableElementAreEmpty(fieldTableValues);

		if (areElementsAreEmpty) {
			CustomParameter errorMsgParameter = customParameters[0];
			validationErrors.addGlobalError(errorMsgParameter.getValue());
		}
	}

	private List<String> getTableFieldsValues(CustomParameter[] customParameters) {
		List<String> result = new ArrayList<>();

		for (CustomParameter parameter : customParameters) {
			String id = parameter.getId();
			String value = parameter.getValue();

			// Ignored slots add nothing to the list, so they count neither as filled nor as empty.
			if (id.equalsIgnoreCase("brak") == false && id.equalsIgnoreCase("null") == false) {
				result.add(value);
			}
		}

		log.debug("resultList: " + result);

		return result;
	}

	// Returns true for an empty list, so the error is raised whenever every slot is ignored.
	// Values are not trimmed, so a single space counts as filled.
	public static boolean checkAllTableElementAreEmpty(List<String> fieldTableValues) {
		boolean result = true;

		for (String value : fieldTableValues) {
			if (value.isEmpty() == false) {
				result = false;
				break;
			}
		}

		return result;
	}
}
