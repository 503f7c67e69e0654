/*
 * When the current task has no comment yet, compares the form's values with those from the last
 * activity of the IdFaktury.DO_SPRAWDZENIA_ZMIANY_KSIEGOWOSCI definition. A false result makes the
 * checker add its errors to validationErrors. When a comment already exists, nothing is compared
 * and no error is added.
 */
package com.valdador.pwfl.client.faktury.validators;

import com.valdador.pwfl.client.faktury.IdFaktury;
import com.valdador.pwfl.client.tools.ClientProcessModifierChecker;
import com.valdador.pwfl.client.tools.ClientValidatorTools;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description="Walidacja zmiany zmiennych, w przypdaku zmiany wymagany komentarz")
public class SprawdzZmianyNaEtapieKsiegowania implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(SprawdzZmianyNaEtapieKsiegowania.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
		log.debug("Sprawdzam czy użytkownik dokonał zmiany");
		boolean isAddComment = ClientValidatorTools.checkCommentInCurrentTask(customActivityForm.getProcessId(), customActivityForm.getActivityId());
		if(!isAddComment){
			String processId = customActivityForm.getProcessId();
			Map<String, String> values = customActivityForm.getVariables();
			ClientProcessModifierChecker checker = new ClientProcessModifierChecker(processId, values);

			// Only the opis_dokumentu variable is compared, and on a false result the errors are
			// set against both tabela_dekertacja_faktury and opis_dokumentu.
			boolean checkResult = checker.compareValuesByLastProcessActivityByActivityDefId("opis_dokumentu", IdFaktury.DO_SPRAWDZENIA_ZMIANY_KSIEGOWOSCI);

			if(!checkResult){
				checker.setVaraibleErrors(validationErrors, "tabela_dekertacja_faktury", "opis_dokumentu", IdFaktury.DO_SPRAWDZENIA_ZMIANY_KSIEGOWOSCI);
			}

		}
	}

}
