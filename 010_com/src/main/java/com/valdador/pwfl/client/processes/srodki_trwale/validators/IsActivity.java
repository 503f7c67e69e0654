/*
 * Form validator that loads every activity of a given process and adds a global error unless at
 * least one of them has the requested activity definition id. The process id, the definition id
 * and the message come from three positional parameters.
 */
package com.valdador.pwfl.client.processes.srodki_trwale.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;

import java.util.List;

import org.apache.log4j.Logger;

// TASK: sprawdza czy w procesie zostało uruchomione określone zadanie
// PARAMETRY: id procesu, id zadania, komunikat o błędzie

@CustomValidator(description = "Walidacja: sprawdza czy w procesie zostało uruchomione określone zadanie", parameters = {
		"processId", "activityDefinitionId", "komunikat" })

public class IsActivity implements CustomValdadorFormValidator {
	public static Logger log = Logger.getLogger(IsComment.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		log.info("*** Validating IsComment ***");

		String processId = customParameters[0].getValue();
		String activityDefinitionId = customParameters[1].getValue();
		String komunikat = customParameters[2].getValue();
		boolean ok = false;

		ActivityFinder af = FinderFactory.getActivityFinder();
		List<Activity> zadania = af.findByProcessId(processId, new String[0]);
		// The loop does not stop at the first match, but once ok is true it stays true, so several
		// matching activities give the same result as one.
		for (Activity zadanie : zadania) {
			// The comparison is an exact, case-sensitive String.equals.
			if (zadanie.getActivityDefinitionId().equals(activityDefinitionId)) {
				ok = true;
			}
		}
		// A process with no activities, or with none matching, yields the error.
		if (!ok) {
			validationErrors.addGlobalError(komunikat);
		}
	}
}
