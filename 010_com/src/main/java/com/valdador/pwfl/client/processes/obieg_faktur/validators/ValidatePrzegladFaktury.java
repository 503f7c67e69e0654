/*
 * Validates a form on the invoice review step, and which checks run depends on the action name.
 * "zatwierdz_ksiegowo" checks that the semicolon-separated partial net amounts, rounded to two
 * places, add up to the net total. It also requires an IAR project number on every table row whose
 * account starts with "1871". "przelij" requires "ksiegowa" and "zwroc" requires a "zwrot" step,
 * while any other action adds no errors. The static round method is also called by the other
 * validators in this package.
 */
package com.valdador.pwfl.client.processes.obieg_faktur.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

public class ValidatePrzegladFaktury implements CustomValdadorFormValidator{
    public static Logger log = Logger.getLogger(ValidatePrzegladFaktury.class);

    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters){
        // Only the three listed action names trigger checks; any other action passes with no
        // errors.
        if (form.getActionName().equals("zatwierdz_ksiegowo")){
        	validateConfirm(form,errors);
        }else if (form.getActionName().equals("przelij")){
            validateSendTo(form,errors);
        } else if (form.getActionName().equals("zwroc")){
            validateBackTo(form,errors);
        }
    }

    private void validateConfirm(CustomActivityForm form, ValidationErrors errors) {
    	// The limit of -1 keeps trailing empty entries, so "10;;5" gives ["10","","5"] and "10;"
    	// gives ["10",""]; the empty entries then count as 0.
    	String[] asPartialNetPrizes = form.getVariables().get("a_kwota_netto").split(";",-1);
        Double dTotalNetPrize = Double.valueOf(form.getVariables().get("kwota_netto"));
        Double dSum = 0.0;
        for (String netprize : asPartialNetPrizes)
           dSum += netprize.length() > 0 ? Double.valueOf(netprize) : 0.0;
       log.debug("dTotalNetPrize:"+dTotalNetPrize+";dSum:"+dSum+",result:"+dTotalNetPrize.equals(dSum));
       // Both values are rounded before the exact Double.equals check, so sums such as 0.1+0.2
       // (0.30000000000000004) match a total of 0.3.
       dTotalNetPrize = ValidatePrzegladFaktury.round(dTotalNetPrize,2);
       dSum = ValidatePrzegladFaktury.round(dSum, 2);
       log.debug("After rounding dTotalNetPrize:"+dTotalNetPrize+";dSum:"+dSum+",result:"+dTotalNetPrize.equals(dSum));
       if (!dTotalNetPrize.equals(dSum)){
           errors.addGlobalError("Suma cząstkowych kwot w tabeli MPKów nie jest równa kwocie netto. Proszę poprawić dane.");
       }
       // Both lists are split the same way so that index i in each refers to the same table row.
       String[] asAccounts = form.getVariables().get("konta_obieg").split(";",-1);
       String[] asIarProjects = form.getVariables().get("iar_project").split(";",-1);
       for (int i=0;i<asAccounts.length;i++){
    	   // Check for length for each element in table. This table is not mandatory
           if (asAccounts[i].length()>=4 &&
        		   asAccounts[i].substring(0,4).equals("1871") && 
        		   asIarProjects[i].length() == 0){
               // The row number in the message is 1-based, and each row that fails adds its own
               // global error.
               errors.addGlobalError("Proszę uzupełnić pole <b>Nr projektu IAR</b> dla wiersza "+(i+1)+" w tabeli dynamicznej.");
           }
       }
    }

	private void validateSendTo(CustomActivityForm form, ValidationErrors errors) {
        // Only an empty value is rejected here; any non-empty id passes.
        if (form.getVariables().get("ksiegowa").length()==0){
            errors.addFormFieldError("ksiegowa","Proszę wybrać osobę do której zostanie przesłane zadanie");
        }
	}
	
    private void validateBackTo(CustomActivityForm form, ValidationErrors errors) {
        String step = form.getVariables().get("zwrot");
        // "<brak>" counts as no step chosen, the same as an empty value.
        if (step.length() == 0 || step.equals("<brak>")) {
            errors.addFormFieldError("zwrot", "Proszę wybrać etap, do którego zostanie zwrócona faktura.");
        }
    }
    
    // Function that round decimals
    public static double round(double value, int places){
    	// A negative number of places is rejected before the factor is computed.
    	if (places < 0) throw new IllegalArgumentException();
	 
		// The factor is 10^places as a long, for example 100 for two places.
		long factor = (long) Math.pow(10, places);
		value = value * factor;
		// Math.round rounds halves toward positive infinity. For example, round(12.3456, 2) gives
		// 1234.56 → 1235 → 12.35.
		long tmp = Math.round(value);
		return (double) tmp / factor;
    }

}
