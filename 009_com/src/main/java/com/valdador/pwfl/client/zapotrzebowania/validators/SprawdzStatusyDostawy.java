/*
 * Checks that every row of the table has one of three delivery statuses and that at least one row
 * is delivered in full or in part. Rows are built from the form by ClientParserTools from the unit
 * and status columns. The loop stops at the first bad status, so rows after it are not counted
 * toward the delivery check.
 */
package com.valdador.pwfl.client.zapotrzebowania.validators;

import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.List;
import java.util.Map;

@CustomValidator(description = "Sprawdza czy rozliczono jakąś pozycję i czy każda linia ma status")
public class SprawdzStatusyDostawy implements CustomValdadorFormValidator {

	private static final String ERROR_MSG_BAD_STATUS = "Proszę uzupełnić status w każdej pozycji zapotrzebowania";
	private static final String ERROR_MSG_NO_DELIVER_ORDER = "Aby dokonać odbioru, aktualizacji należy choć jedną pozycję oznaczyć jako dostarczoną bądź dostarczoną częściowo";

	private static final String[] COLUMNS_FOR_GRAFFITI = { "jednostka_miary", "status_dostawy" };

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {

		Map<String, String> formValues = customActivityForm.getVariables();

		boolean allHasCorrectStatus = true;
		boolean isDeliverOrder = false;

		List<Map<String, String>> records = ClientParserTools.convertFromMapStringToListOfMaps(formValues,
				COLUMNS_FOR_GRAFFITI);
		for (Map<String, String> record : records) {

			String status = record.get("status_dostawy");
			// Each row's status must be non-null; any other value, including an empty one, stops
			// the loop.
			if (!(status.equals("Dostarczono") || status.equals("Dostarczono Częściowo")
					|| status.equals("Nie dostarczono"))) {
				allHasCorrectStatus = false;
				break;
			}
			if (status.equals("Dostarczono") || status.equals("Dostarczono Częściowo"))
				isDeliverOrder = true;
		}

		if (!allHasCorrectStatus) {
			validationErrors.addGlobalError(ERROR_MSG_BAD_STATUS);
		}

		// Example: statuses "", "Dostarczono" break on the first row before any delivery is seen,
		// adding both errors; "Dostarczono", "" add only the bad-status error; an empty table adds
		// only this one.
		if (!isDeliverOrder) {
			validationErrors.addGlobalError(ERROR_MSG_NO_DELIVER_ORDER);
		}

	}

}
