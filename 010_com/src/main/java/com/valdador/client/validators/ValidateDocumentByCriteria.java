/*
 * Makes the document requirement of ValidateDocument depend on a form field. The requirement
 * applies only when the field's value equals the expected value or, in the other mode, differs
 * from it. Settings come from parameter ids, and the field's current value comes from the third
 * parameter's value. The document search itself is ValidateDocument.validatorCheckAddingDocument.
 */
package com.valdador.client.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja dodania dokumentu - prametry 1. Ustawić na FALSE gdy dokument mógł być dodany w innym zadaniu i TRUE gdy miał być dodany w tym zadaniu  2. Nazwa klasy dokumentów 3. pole z którego pobieramy warto do porównania  4. Ustawić FALSE gdy ma być różna od oczekiwanej wartości lub TRUE gdy ma być taka sama 5. oczekiawana wartość",
		parameters = { "inThisActiv", "docClass", "fieldId", "isEquals", "fieldExpectValue", "message"})
public class ValidateDocumentByCriteria implements CustomValdadorFormValidator {
	private static Logger log = Logger.getLogger(ValidateDocumentByCriteria.class);

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
    	log.debug("Uruchamiam walidację dla procesu");

        // Only "false", in any case, widens the search to the whole process, as in ValidateDocument.
        String sInThisActiv = customParameters[0].getId();
        String sDocClass = customParameters[1].getId();
        String sFieldId = customParameters[2].getId();
        String sFieldValue = customParameters[2].getValue();
        String sIsEquals = customParameters[3].getId();
        String sFieldExpectValue = customParameters[4].getId();
        String sAlert = "null";
        try {
        	// A missing sixth parameter is swallowed here, leaving the "null" marker so that the
        	// default message below is built.
        	sAlert=customParameters[5].getId();
        }catch(Exception e) {}
        
        String sProcessId = customActivityForm.getProcessId();
        String sActivityId = sInThisActiv.equalsIgnoreCase("false") ? "" : customActivityForm.getActivityId();
        // Only "false", in any case, selects the differs-from mode. Any other text, including a
        // misspelling, means equals.
        boolean iIsEquals = sIsEquals.equalsIgnoreCase("FALSE") ? false : true;
        
        // Example: field id "typ_kosztu" with expected value "A" in equals mode yields text
        // containing "równej 'A' w polu typ kosztu", since underscores become spaces.
        if (sAlert.equalsIgnoreCase("null")) {
        	String sEqAlert = (iIsEquals) ? " równej ":" różnej od ";
        	sAlert = "Dla wartości "+sEqAlert+"'"+sFieldExpectValue+"' w polu "+sFieldId.replace("_", " ")+" należy dodać dokument do klasy "+sDocClass;
        }

        // The comparison is exact and case-sensitive. When the mode's condition is not met, no
        // document is required and no error is added.
        if( iIsEquals && sFieldValue.equals(sFieldExpectValue)) { //gdy wymagana równość i sa rowne
			log.debug("Poszukuję dokumentu dla równej wartości");
            if(!ValidateDocument.validatorCheckAddingDocument(sProcessId,sActivityId,sDocClass)) validationErrors.addGlobalError(sAlert);

        } else if( !iIsEquals && !sFieldValue.equals(sFieldExpectValue)) { //gdy wymagana różnosć i sa różne
			log.debug("Poszukuję dokumentu dla różnej wartości");
        	if(!ValidateDocument.validatorCheckAddingDocument(sProcessId,sActivityId,sDocClass)) validationErrors.addGlobalError(sAlert);
        }
    }
}
