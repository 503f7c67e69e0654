/*
 * Validates the content approval form by action name. "dod_opis" requires an additional person who
 * is not the current user. "przeslij" and "rek_ilo" both require a responsible person. "zatw" runs
 * the amount-sum and IAR-project checks, then looks up other diary numbers that share the order
 * number. Any matches produce a confirmation prompt rather than an error.
 */
package com.valdador.pwfl.client.processes.obieg_faktur.validators;

import com.valdador.pwfl.form.util.object.Confirmation;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class ValidateZatwierdzenieMerytoryczne implements CustomValdadorFormValidator {
    public static Logger log = Logger.getLogger(ValidateZatwierdzenieMerytoryczne.class);

    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters){
        if (form.getActionName().equals("dod_opis")){
            validateAdditionalDesc(form,errors);
        } else if (form.getActionName().equals("przeslij") || form.getActionName().equals("rek_ilo")){
            validateSendTo(form, errors);
        } else if (form.getActionName().equals("zatw")) {
            validateConfirm(form,errors);
        }
    }

    private void validateAdditionalDesc(CustomActivityForm form, ValidationErrors errors) {
        String additionalPerson = form.getVariables().get("dodatkowa_osoba");
        // An empty selection is reported first; the self-selection check runs only when a value is
        // present.
        if (additionalPerson.length()==0){
            errors.addFormFieldError("dodatkowa_osoba","Proszę wybrać dodatkową osobę do której zostanie przesłane zadanie.");
        }
        else if (additionalPerson.equals(form.getUserId())){
            errors.addFormFieldError("dodatkowa_osoba", "Wybrano samego siebie.");
        }
    }

    private void validateSendTo(CustomActivityForm form, ValidationErrors errors){
        if (form.getVariables().get("osoba_odpowiedzialna").length()==0){
            errors.addFormFieldError("osoba_odpowiedzialna","Proszę wybrać osobę do której zostanie przesłane zadanie");
        }
    }

    private void validateConfirm(CustomActivityForm form, ValidationErrors errors) {
		// Splitting with -1 keeps empty cells, and each one adds 0 to the sum.
		String[] asPartialNetPrizes = form.getVariables().get("a_kwota_netto").split(";",-1);
		Double dTotalNetPrize = Double.valueOf(form.getVariables().get("kwota_netto"));
		Double dSum = 0.0;
		for (String netprize : asPartialNetPrizes)
		   dSum += netprize.length() > 0 ? Double.valueOf(netprize) : 0.0;
		log.debug("dTotalNetPrize:"+dTotalNetPrize+";dSum:"+dSum+",result:"+dTotalNetPrize.equals(dSum));
		// Rounding both sides to two places lets the exact equals check tolerate floating-point
		// drift.
		dTotalNetPrize = ValidatePrzegladFaktury.round(dTotalNetPrize,2);
		dSum = ValidatePrzegladFaktury.round(dSum, 2);
		log.debug("After rounding dTotalNetPrize:"+dTotalNetPrize+";dSum:"+dSum+",result:"+dTotalNetPrize.equals(dSum));
		if (!dTotalNetPrize.equals(dSum)){
			errors.addGlobalError("Suma cząstkowych kwot w tabeli MPKów nie jest równa kwocie netto. Proszę poprawić dane.");
		}

    	String[] asAccounts = form.getVariables().get("konta_obieg").split(";",-1);
        String[] asIarProjects = form.getVariables().get("iar_project").split(";",-1);
        // Index i walks both lists together. Accounts shorter than four characters fail the length
        // test before substring runs.
        for (int i=0;i<asAccounts.length;i++){
        	// Check for length for each element in table. This table is not mandatory
            if (asAccounts[i].length()>=4 && 
            		asAccounts[i].substring(0,4).equals("1871") && 
            		asIarProjects[i].length() == 0){
                errors.addGlobalError("Proszę uzupełnić pole <b>Nr projektu IAR</b> dla wiersza "+(i+1)+" w tabeli dynamicznej.");
            }
        }

		String sDiaries = "";
		String sOrderNr = form.getVariables().get("nr_zlecenia");
		// The lookup runs only for a non-blank order number, so null, empty or whitespace-only
		// values skip it.
		if (StringUtils.isNotBlank(sOrderNr)){
	    	String sDiaryNr = form.getVariables().get("nr_dziennika");
	    	// Values are passed to the SQL query as bound parameters
	    	String query = "SELECT DISTINCT nr_dziennika FROM pm_idx_proces_obiegu_faktur WHERE nr_zlecenia = :nr_zlecenia AND nr_dziennika <> :nr_dziennika";
	    	
	    	// The query excludes the current diary number, so only other invoices with the same
	    	// order number are returned.
	    	SQLFinder finder = FinderFactory.getSQLFinder();
	    	SQLBuilder builder = new SQLBuilder(query);
	    	builder.setParameter("nr_zlecenia", sOrderNr);
	    	builder.setParameter("nr_dziennika", sDiaryNr);
	    	// Declaring the scalar type makes each row's "nr_dziennika" come back as a String,
	    	// which the cast below relies on.
	    	builder.addScalar("nr_dziennika", StandardBasicTypes.STRING);
	    	List<Map<String, Object>> data = finder.find(builder);
	    	for (Map<String, Object> rec : data) {
	    		// Each diary number is appended followed by ", ". For example, rows D1 and D2
	    		// build "D1, D2, ".
	    		sDiaries += "" + (String)rec.get("nr_dziennika") + ", ";
			}
	    	// The trailing ", " is trimmed, so "D1, D2, " becomes "D1, D2". With no rows the text
	    	// never ends with ", " and becomes "brak".
	    	sDiaries = sDiaries.endsWith(", ") ? sDiaries.substring(0, sDiaries.length()-2) : "brak";
			if (!sDiaries.equals("brak")) {
				// The found diary numbers are put into the prompt text so the user can see which
				// invoices share the order number.
				String sConfirmText = String.format("W systemie istnieje już Nr zlecenia dla faktur/y: %s. Czy mimo tego przesłać obecną fakturę do kolejnego kroku?", sDiaries);
				Confirmation confirmation = new Confirmation();
				confirmation.setMessage(sConfirmText);
				confirmation.setTitle("Uwaga");
				// This is added as a confirmation, not as an error, so the user is asked whether
				// to go on instead of being blocked.
				errors.addConfirmation(confirmation);
			}
		}
	}
}
