/*
 * Rejects an invoice form whose absolute net amount exceeds its absolute gross amount, and flags
 * each amount field that is zero or cannot be parsed. Both amounts go through one helper, which
 * records its own field errors and returns null when parsing fails. The net/gross comparison
 * therefore runs only when both values parsed.
 */
package com.valdador.pwfl.client.faktury.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja tablicy dynamicznej na formularzu")
public class SprawdzenieKwotyNettoBrutto implements CustomValdadorFormValidator {

    private static Logger log = Logger.getLogger(SprawdzenieKwotyNettoBrutto.class);
    private Map<String, String> formData;

    ValidationErrors validationErrors;

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
                         CustomParameter... customParameters) {
        log.debug("Sprawdzam kwoty netto/brutto");
        formData = customActivityForm.getVariables();
        this.validationErrors=validationErrors;
        BigDecimal netto = getAmountFromProcess("kwota_netto");
        if (netto != null) {
            // Absolute values make the sign irrelevant: net -120.00 and gross -100.00 become
            // 120.00 and 100.00, and the net field is flagged.
            netto = netto.abs();
        }
        BigDecimal brutto = getAmountFromProcess("kwota_brutto");
        if (brutto != null) {
            brutto = brutto.abs();
        }
        if (netto != null && brutto != null && netto.compareTo(brutto) > 0) {
            validationErrors.addFormFieldError("kwota_netto",
                    "Kwota netto nie może być większa od brutto");
        }
    }

    private BigDecimal getAmountFromProcess(String id) {
        String sValue = formData.get(id);
        BigDecimal result = null;
        try {
            // A comma decimal separator is accepted by turning it into a dot, so "1234,5" becomes
            // 1234.50 after scaling; a missing field makes replace throw, which the catch reports
            // as a format error.
            sValue = sValue.replace(",", ".");
            result = new BigDecimal(sValue);
            result = result.setScale(2, BigDecimal.ROUND_HALF_DOWN);
            // A zero value is flagged but still returned, so the net/gross comparison can still
            // run with it.
            if (result.compareTo(BigDecimal.ZERO) == 0) {
            	validationErrors.addFormFieldError(id, "W polu nie może znajdować się wartość 0");
            }
        } catch (Exception ex) {
        	validationErrors.addFormFieldError(id, "Błędny format w polu");
        }
        return result;
    }

}
