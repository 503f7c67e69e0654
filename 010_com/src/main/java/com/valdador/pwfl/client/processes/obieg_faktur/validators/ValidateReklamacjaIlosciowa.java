/*
 * Validates the quantity complaint form. "zatw" runs the same amount-sum and IAR-project checks as
 * the review step. "cofnij" requires a responsible person other than "", "brak" or "wybierz
 * wartość". Any other action adds no errors. Rounding is delegated to
 * ValidatePrzegladFaktury.round, so a change there also changes this validator.
 */
package com.valdador.pwfl.client.processes.obieg_faktur.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

public class ValidateReklamacjaIlosciowa implements CustomValdadorFormValidator {
    public static Logger log = Logger.getLogger(ValidateReklamacjaIlosciowa.class);

    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
        if (form.getActionName().equals("zatw")){
            validateConfirm(form,errors);
        } else if (form.getActionName().equals("cofnij")){
            validateBack(form, errors);
        }
    }
    
    private void validateConfirm(CustomActivityForm form, ValidationErrors errors) {
    	// The -1 limit keeps empty trailing entries; each empty entry adds 0 to the sum.
    	String[] asPartialNetPrizes = form.getVariables().get("a_kwota_netto").split(";",-1);
        Double dTotalNetPrize = Double.valueOf(form.getVariables().get("kwota_netto"));
        Double dSum = 0.0;
        for (String netprize : asPartialNetPrizes)
           dSum += netprize.length() > 0 ? Double.valueOf(netprize) : 0.0;
       log.debug("dTotalNetPrize:"+dTotalNetPrize+";dSum:"+dSum+",result:"+dTotalNetPrize.equals(dSum));
       // Both sides are rounded to two places so that small floating-point drift in the sum does
       // not fail the equality test.
       dTotalNetPrize = ValidatePrzegladFaktury.round(dTotalNetPrize,2);
       dSum = ValidatePrzegladFaktury.round(dSum, 2);
       log.debug("After rounding dTotalNetPrize:"+dTotalNetPrize+";dSum:"+dSum+",result:"+dTotalNetPrize.equals(dSum));
       if (!dTotalNetPrize.equals(dSum)){
           errors.addGlobalError("Suma cząstkowych kwot w tabeli MPKów nie jest równa kwocie netto. Proszę poprawić dane.");
       }
       // The accounts and IAR projects are read as parallel lists in which the same index means
       // the same row.
       String[] asAccounts = form.getVariables().get("konta_obieg").split(";",-1);
       String[] asIarProjects = form.getVariables().get("iar_project").split(";",-1);
       for (int i=0;i<asAccounts.length;i++){
    	   // Check for length for each element in table. This table is not mandatory
           if (asAccounts[i].length()>=4 &&
        		   asAccounts[i].substring(0,4).equals("1871") && 
        		   asIarProjects[i].length() == 0){
               errors.addGlobalError("Proszę uzupełnić pole <b>Nr projektu IAR</b> dla wiersza "+(i+1)+" w tabeli dynamicznej.");
           }
        }
    }
    
    private void validateBack(CustomActivityForm form, ValidationErrors errors) {
        String sResponsiblePerson = form.getVariables().get("osoba_odpowiedzialna");
        // Any of these three values means no person was selected.
        if (sResponsiblePerson.equals("") || sResponsiblePerson.equals("brak") || sResponsiblePerson.equals("wybierz wartość")) {
            // The same message is added both to the field and as a global error.
            errors.addFormFieldError("osoba_odpowiedzialna", "Proszę wybrać osobę do której zostanie przesłane zadanie");
            errors.addGlobalError("Proszę wybrać osobę do której zostanie przesłane zadanie");
        }
    }
}
