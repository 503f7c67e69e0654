/*
 * Requires a registration form to have either a chosen agreement number or at least one linked PZ
 * line, unless the document is a correction. validate reads the form variables into a field and
 * combines three boolean checks. A single global error is added only when all three checks are
 * false.
 */
package com.valdador.pwfl.client.faktury.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

@CustomValidator(description = "Walidacja rejestracji dla RSB")
public class SprawdzenieCzyPodlaczonaJestUmowaBadzPZ implements CustomValdadorFormValidator {

    private Map<String, String> formData;
    private static final String ERROR_MSG = "Proszę wybrać umowę bądź podłączyć PZ";

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {

        formData = customActivityForm.getVariables();

        boolean isChoseAgreement = checkAgreement();
        boolean isChosePZ = checkPZ();
        boolean correction = isCorrection();

        if (!isChosePZ && !isChoseAgreement && !correction) {
            validationErrors.addGlobalError(ERROR_MSG);
        }
    }

    private boolean checkAgreement() {
        boolean result = false;
        String agreementNo = formData.get("nr_umowy");
        // Any non-empty text counts as a chosen agreement, including whitespace; a missing
        // nr_umowy key gives null and a NullPointerException.
        if (!agreementNo.isEmpty()) {
            result = true;
        }
        return result;
    }

    private boolean checkPZ() {
        boolean result = false;
        String linesNo = formData.get("nr_lini_tab");
        // The -1 limit keeps trailing empty entries, and the loop stops at the first non-empty
        // one, so ";;12" counts as linked while ";;" or "" does not.
        String[] aLinesNo = linesNo.split(";", -1);
        for (String  lineNo : aLinesNo) {
            if (!lineNo.isEmpty()) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean isCorrection() {
        boolean result = false;
        String docType = formData.get("Rodzaj_dokumentu");
        // Exact, case-sensitive match of the document type text; any other type still needs an
        // agreement or a PZ.
        if (docType.equals("Dokument korygujący")) {
            result = true;
        }
        return result;
    }
}
