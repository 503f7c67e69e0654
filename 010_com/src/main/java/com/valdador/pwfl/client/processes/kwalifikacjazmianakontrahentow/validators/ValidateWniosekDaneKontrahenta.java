/*
 * Rejects a change application for an existing contractor when nothing would change. For any type
 * other than "Nowy dostawca", it computes the modified positions just as SetWniosekDaneKontrahenta
 * does. It adds a global error when the result is empty or the contractor is not found.
 */
package com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow.validators;

import com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow.ContractorData;
import com.valdador.pwfl.client.util.extension.exceptions.NotFoundProviderException;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

public class ValidateWniosekDaneKontrahenta implements CustomValdadorFormValidator {

    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... param) {
        
        String sApplicationType = form.getVariables().get("rodzaj_wniosku");
        
        if(!sApplicationType.equals("Nowy dostawca")){
            
            String sContractorNr = form.getVariables().get("nr_kontrahenta_movex");
            
            // getModifiedPositions takes a Map<String, Object>, so the string variables are copied
            // into one. Any changes made to the copy leave the form's own map untouched.
            Map<String,Object> variablesMap = new HashMap<>();
            variablesMap.putAll(form.getVariables());
            
            try{
                
                String sModifiedPositions = ContractorData.getModifiedPositions(sContractorNr, "1", variablesMap);
                
                if(sModifiedPositions.isEmpty()){
                    errors.addGlobalError("Nie dokonano żadnych zmian w danych kontrahenta, które należałoby przenieść do systemu Movex.");
                }
                
            } catch(NotFoundProviderException ex){
                // A missing contractor becomes a validation message instead of an exception, so
                // the form is rejected rather than failing.
                errors.addGlobalError("Podanego dostawcy nie odnaleziono w bazie danych.");
            }
            
        }
        
    }
    
}
