/*
 * Adds a field error for each empty one of kod_swift, nazwa_banku and adres_banku, using the
 * field's display label in the message.
 */
package com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

public class ValidateDaneFinansowe implements CustomValdadorFormValidator {

    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... param) {
        
        Map<String,String> requiredFields = new HashMap<>();
        requiredFields.put("kod_swift", "Kod SWIFT");
        requiredFields.put("nazwa_banku", "Nazwa banku");
        requiredFields.put("adres_banku", "Adres banku");
        
        // HashMap iteration has no fixed order, so errors for several empty fields may be added in
        // any order.
        for(String key : requiredFields.keySet()){
            String sVariableValue = form.getVariables().get(key);
            if(sVariableValue.isEmpty()){
                // The error is attached to the variable key, and the message shows the display
                // label in bold.
                errors.addFormFieldError(key, String.format("Proszę uzupełnić pole wymagane <b>%s</b>", requiredFields.get(key)));
            }
        }
    }
    
}
