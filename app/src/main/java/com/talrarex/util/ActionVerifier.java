package com.talrarex.util;

import com.talrarex.database.ActionTable;
import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.AddActionForm;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks an action of a document class before it is added or changed: it has a name no other
 * action of the class has (its own former name aside), a source, and what it runs (the process to
 * start, or the script).
 */
public class ActionVerifier {

	private String errorMessage;

	public ActionVerifier(AddActionForm form, I18N i18n, String formerName, boolean isNew) {
		if (StringUtils.isBlank(form.getActionName())) {
			errorMessage = i18n.getString("Prosze_uzupelnic_nastepujace_pole") + ": " + i18n.getString("Nazwa_akcji");
		} else if ((isNew || !form.getActionName().equals(formerName)) && nameTaken(form)) {
			errorMessage = i18n.getString("Akcja_o_podanej_nazwie_juz_istnieje");
		} else if (StringUtils.isBlank(form.getActionSource())) {
			errorMessage = i18n.getString("Prosze_uzupelnic_nastepujace_pole") + ": " + i18n.getString("Zrodlo_akcji");
		} else if (StringUtils.isBlank(form.getActionProcess())) {
			errorMessage = i18n.getString("Prosze_uzupelnic_nastepujace_pole") + ": " + i18n.getString("Akcja");
		}
	}

	private static boolean nameTaken(AddActionForm form) {
		for (ActionTable action : DBManagement.GetAllActions(form.getDocclassId())) {
			if (form.getActionName().equals(action.getActionName())) {
				return true;
			}
		}
		return false;
	}

	public boolean isSuccess() {
		return errorMessage == null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
