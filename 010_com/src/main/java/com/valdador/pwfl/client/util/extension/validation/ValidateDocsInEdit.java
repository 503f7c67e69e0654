/*
 * Fails the form when any document attached to the current activity of this process has a version
 * in the STATE_EDIT state, adding the first parameter's value once as a global error.
 */
package com.valdador.pwfl.client.util.extension.validation;

import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;

@CustomValidator(description = "Walidacja dokumentów pobranych do zmiany", parameters = {"Komunikat"})
public class ValidateDocsInEdit implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {

		boolean bError = false;
		String activityId = customActivityForm.getActivityId();
		String processId = customActivityForm.getProcessId();
		String[] params = new String[]{};
		// Documents are looked up by process id and activity id with an empty extra-argument
		// array; an empty result adds no error.
		List<WfDocument> wfDocuments = FinderFactory.getDocumentFinder().getDocumentsFromActivity(processId, activityId, params);

		for (WfDocument document : wfDocuments) {
			String state = document.getVersion().getState();
			// Exact, case-sensitive match; the loop keeps going after a hit, yet only one error is
			// added afterwards.
			if (state.compareTo("STATE_EDIT") == 0)
				bError = true;
		}

		if (bError) {
			validationErrors.addGlobalError(customParameters[0].getValue());
		}
	}
}
