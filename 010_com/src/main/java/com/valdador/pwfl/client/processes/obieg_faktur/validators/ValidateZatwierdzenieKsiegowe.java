/*
 * Validates the accounting approval form; only the "zwroc" action is checked, and it requires a
 * return step to be chosen in "zwrot".
 */
package com.valdador.pwfl.client.processes.obieg_faktur.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

public class ValidateZatwierdzenieKsiegowe implements CustomValdadorFormValidator {
    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters){
        if (form.getActionName().equals("zwroc")){
            validateBack(form, errors);
        }
    }

    private void validateBack(CustomActivityForm form, ValidationErrors errors) {
        String step = form.getVariables().get("zwrot");
        // An empty value or "<brak>" both mean no step was selected, and either one adds a field
        // error on "zwrot".
        if (step.length() == 0 || step.equals("<brak>")) {
            errors.addFormFieldError("zwrot", "Proszę wybrać etap, do którego zostanie zwrócona faktura.");
        }
    }
}
