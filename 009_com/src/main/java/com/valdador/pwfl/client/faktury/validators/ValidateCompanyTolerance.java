/*
 * Asks the user to confirm sending the task to a supervisor when an invoice's net amounts fall
 * outside the company's tolerance; the check is skipped for agreement-based invoices. Four
 * positional parameters give the company symbol, the header net amount, the table column and the
 * agreement flag. ToleranceTools parses the header amount, totals the table column from the form
 * variables, loads the company's percentage and amount tolerances, and decides whether the two
 * totals are within them.
 */
package com.valdador.pwfl.client.faktury.validators;

import com.valdador.pwfl.client.faktury.tools.ToleranceTools;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(
    description = "Walidacja tolerancji procentowej kwoty netto",
    parameters = {"Symbol spółki", "Kwota netto w walucie faktury", "Kolumna wartości netto w walucie", "Czy dotyczy umowy"}
)
public class ValidateCompanyTolerance implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(ValidateCompanyTolerance.class);

	private static final String MSG_TITLE = "Limit tolerancji";

	private static final String MSG = "Dla spółki %s nie osiągnięto limitu tolerancji. Zadanie zostanie przesłane do przełożonego. Czy chcesz kontynuować?";

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
		try {
		    String isAgreement = customParameters[3].getValue();
		    // Only "TAK", ignoring case, skips the check; any other flag value runs it.
		    if (!isAgreement.equalsIgnoreCase("TAK")) { 
    		    String companySymbol = customParameters[0].getValue();
    			String netValue = customParameters[1].getValue();
    			// The column comes from the parameter id, while the other three inputs come from
    			// parameter values.
    			String tableColumnId = customParameters[2].getId();
    			Map<String, String> variables = customActivityForm.getVariables();
    
    			BigDecimal netHeaderValue = ToleranceTools.getNetValue(netValue);
    			BigDecimal netTableValue = ToleranceTools.getNetTableValue(variables, tableColumnId);
    
    			log.debug("netHeaderValue=" + netHeaderValue + ", netTableValue=" + netTableValue);
    			Map<String, BigDecimal> toleranceData = ToleranceTools.getToleranceData(companySymbol);
    			// Both tolerance figures are looked up by column ids from ToleranceTools; a
    			// missing entry yields null, which is passed to checkToleration as it is.
    			BigDecimal toleranceProcentageValue = toleranceData.get(ToleranceTools.getProcentageColumnId());
    			BigDecimal toleranceNetValue = toleranceData.get(ToleranceTools.getCostColumnId());
    			log.debug("Tolerance Data for " + companySymbol + ": toleranceProcentageValue=" + toleranceProcentageValue + ", toleranceNetValue=" + toleranceNetValue);
    
    			boolean isInTolerance = ToleranceTools.checkToleration(toleranceProcentageValue, toleranceNetValue, netTableValue, netHeaderValue);
    			if (!isInTolerance) {
    			    // Adds a titled confirmation rather than a global error, naming the company in
    			    // the prompt.
    			    validationErrors.addConfirmation(MSG_TITLE, String.format(MSG, companySymbol));
    			}
		    }
		} catch (Exception ex) {
			// Any failure, including fewer than four parameters, becomes a global error carrying
			// the exception message, so the form is never let through without the check.
			log.error("Wystąpił błąd walidacji: ",ex);
			validationErrors.addGlobalError("Wystąpił błąd walidacji: " + ex.getMessage());
		}
	}

}
