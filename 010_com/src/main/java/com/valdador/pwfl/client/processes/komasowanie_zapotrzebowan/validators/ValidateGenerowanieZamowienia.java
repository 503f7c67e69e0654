/*
 * Validates the order-generation form of the requisition process, choosing its checks from the
 * submitted action name. Generating or sending an order needs a delivery date, a non-empty table
 * and item names of 1 to 30 characters. Finishing without sending needs a non-empty table and a
 * passing document check from CUFFactory's verifier. Cancelling needs a comment. Problems are
 * added to ValidationErrors rather than thrown, so all failures in a branch are reported together.
 */
package com.valdador.pwfl.client.processes.komasowanie_zapotrzebowan.validators;

import com.valdador.cuf.archive.verification.DocumentVerifier;
import com.valdador.cuf.archive.verification.internal.condition.GECondition;
import com.valdador.cuf.archive.verification.internal.mode.ProcessVerificationMode;
import com.valdador.cuf.archive.verification.model.VerificationCondition;
import com.valdador.cuf.archive.verification.model.VerificationDefinition;
import com.valdador.cuf.archive.verification.model.VerificationResult;
import com.valdador.cuf.util.CUFFactory;
import com.valdador.pwfl.client.util.extension.validation.ValidationFunctions;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.ArrayList;
import java.util.List;

public class ValidateGenerowanieZamowienia implements CustomValdadorFormValidator {

	/**
	 * Column variables given to ValidationFunctions.tableIsEmpty to decide whether the requisition
	 * table has any rows.
	 */
	final String[] TABLE_VARIABLES = new String[] { "nazwa_przedmiotu", "nr_linii_zapotrzebowania", "numer_przedmiotu",
			"nazwa_przedmiotu", "ilosc", "cena_jednostkowa", "wartosc"};

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		// Any action not named here adds no errors.
		if (form.getActionName().equals("generuj_zamowienie") || form.getActionName().equals("wyslij_zamowienie_do_m3")) {
			this.validateGenerate(form, errors);
		} else if (form.getActionName().equals("zakoncz_bez_wysylania_do_m3")) {
			this.validateWithoutM3(form, errors);
		} else if (form.getActionName().equals("anuluj")) {
			this.validateCancel(form, errors);
		}
	}

	private void validateGenerate(CustomActivityForm form, ValidationErrors errors) {
		// The limit also appears literally in the error text below, so change both together.
		final int MAX_ITEM_LENGTH = 30;

		if (form.getVariables().get("data_dostawy").length() == 0) {
			errors.addFormFieldError("data_dostawy", "Uzupełnij pole <b>Data dostawy</b>");
		}

		if (ValidationFunctions.tableIsEmpty(form.getVariables(), TABLE_VARIABLES)) {
			errors.addGlobalError("Tabela zatrzebowań jest pusta");
		}

		// Cells are joined with semicolons, and the -1 limit keeps trailing empty strings: "pump;"
		// yields two entries, and the empty second one is reported.
		String itemNames[] = form.getVariables().get("nazwa_przedmiotu").split(";", -1);
		for (int i = 0; i < itemNames.length; i++) {
			if (itemNames[i].length() == 0) {
				errors.addGlobalError(
						"W tabeli  zatrzebowań wartość w kolumnie <b> Nazwa przedmiotu </b> należy uzupełnić w każdym wierszu.");
			}
			// Rows are numbered from 1 in the message, so a 31-character name at index 2 reports
			// row 3.
			if (itemNames[i].length() > MAX_ITEM_LENGTH) {
				errors.addGlobalError("W tabeli zatrzebowań wartość w kolumnie <b>Nazwa przedmiotu</b> nie może mieć więcej niż 30 znaków. (wiersz "
						+ (i + 1) + ".)");
			}
		}

	}

	private void validateWithoutM3(CustomActivityForm form, ValidationErrors errors) {
		if (ValidationFunctions.tableIsEmpty(form.getVariables(), TABLE_VARIABLES)) {
			errors.addGlobalError("Tabela zatrzebowań jest pusta");
		}
		String sDocClassName = "PKZ - Zamówienia";
		// The single condition compares the number of documents of class sDocClassName against a
		// count of 1 using GECondition.
		VerificationCondition cond = new VerificationCondition();
		cond.setDocumentClassName(sDocClassName);
		cond.setDocumentCount(1);
		cond.setConditionType(new GECondition());
		List<VerificationCondition> conditions = new ArrayList<VerificationCondition>();
		conditions.add(cond);

		VerificationDefinition config = new VerificationDefinition();
		config.setConditions(conditions);
		config.setActivityId(form.getActivityId());
		config.setProcessId(form.getProcessId());
		config.setMode(new ProcessVerificationMode());

		try {
			DocumentVerifier docVerifier = CUFFactory.getDocumentVerifier();
			VerificationResult result = docVerifier.verifyDocuments(config);

			// Any non-null message from the verifier becomes a global error verbatim, and a null
			// message adds nothing.
			if (result.getMessage() != null) {
				errors.addGlobalError(result.getMessage());
			}
		} catch (RuntimeException re) {
			// A runtime failure during lookup or verification becomes a form error naming the
			// document class instead of propagating out of validate.
			errors.addGlobalError("Upewnij się czy w systemie isnieje klasa dokumentów " + sDocClassName);
			re.printStackTrace();
		}
	}

	private void validateCancel(CustomActivityForm form, ValidationErrors errors) {
		// Cancelling passes only once the current user has commented on this activity.
		if (!ValidationFunctions.activityIsCommented(form.getActivityId(), form.getUserId())) {
			errors.addGlobalError("Podaj uzasadnienie swojej decyzji w komentarzu");
		}
	}
}
