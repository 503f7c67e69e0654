/*
 * Ties the contract process's activity definition ids to the form validator class for each step.
 * Several steps share one class: the three registration ids use ValidateRejestracje and the three
 * verification ids use ValidateWeryfikacje. The @CustomValidator annotation gives the class its
 * description.
 */
package com.valdador.pwfl.client.processes.umowy;

import com.valdador.pwfl.client.processes.umowy.validators.ValidateAkceptacjaPrzelozonego;
import com.valdador.pwfl.client.processes.umowy.validators.ValidateAkceptacjaUmowy;
import com.valdador.pwfl.client.processes.umowy.validators.ValidateRejestracje;
import com.valdador.pwfl.client.processes.umowy.validators.ValidateWeryfikacje;
import com.valdador.pwfl.client.processes.umowy.validators.ValidateWstepnaRejestracjaUmowy;
import com.valdador.pwfl.client.processes.umowy.validators.ValidateWydrukUmowy;
import com.valdador.pwfl.client.util.extension.validation.ProcessValidator;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

@CustomValidator(
		description = "Walidator procesu umów"
)
public class UValidator extends ProcessValidator implements CustomValdadorFormValidator {

    /**
     * A new map is built on every call, using an anonymous HashMap subclass filled in its instance
     * initializer. Keys must match activity definition ids exactly. An activity with no key gets
     * no class from this table.
     */
    @Override
    protected Map<String, Class<? extends CustomValdadorFormValidator>> activities() {
        return new HashMap<String, Class<? extends CustomValdadorFormValidator>>() {
            {            	
            	put("wstepna_rejestracja_umowy", ValidateWstepnaRejestracjaUmowy.class);
            	// ValidateRejestracje checks the contract date only when the activity definition
            	// id is rejestracja_umowy. The two annex ids below therefore get only its
            	// attachment and cancel checks.
            	put("rejestracja_umowy", ValidateRejestracje.class);
            	put("rejestracja_aneksu_edycja", ValidateRejestracje.class);
            	put("rejestracja_aneksu", ValidateRejestracje.class);
            	put("akceptacja_przelozonego", ValidateAkceptacjaPrzelozonego.class);
            	put("akceptacja_umowy", ValidateAkceptacjaUmowy.class);
            	// ValidateWeryfikacje runs its date check for every zarejestruj action, so all
            	// three verification ids get it, annexes included.
            	put("weryfikacja_umowy", ValidateWeryfikacje.class);
            	put("weryfikacja_aneksu", ValidateWeryfikacje.class);
            	put("weryfikacja_aneksu_edyc", ValidateWeryfikacje.class);
            	put("wydruk_umowy_i_zebranie_podpisow", ValidateWydrukUmowy.class);
            }
        };
    }
}
