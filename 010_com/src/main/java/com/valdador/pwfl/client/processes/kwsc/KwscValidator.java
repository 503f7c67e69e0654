/*
 * Registers the form validator for the chemical-substance verification process. It lists, for each
 * of six activity identifiers, the validator class tied to that activity's form, and hands that
 * table to ProcessValidator through the activities override.
 */
package com.valdador.pwfl.client.processes.kwsc;

import com.valdador.pwfl.client.processes.kwsc.validators.ValidateRozpoczecieProcesu;
import com.valdador.pwfl.client.processes.kwsc.validators.ValidateWeryfikacjaOchronaPrzeciwpozarowa;
import com.valdador.pwfl.client.processes.kwsc.validators.ValidateWeryfikacjaOchronaSrodowiska;
import com.valdador.pwfl.client.processes.kwsc.validators.ValidateWymaganiaBhp;
import com.valdador.pwfl.client.processes.kwsc.validators.ValidateWymaganiaIkea;
import com.valdador.pwfl.client.processes.kwsc.validators.ValidateZgloszeniePrzezKierownika;
import com.valdador.pwfl.client.util.extension.validation.ProcessValidator;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

@CustomValidator(description = "Walidator kwestionariusza weryfikacji substancji chemicznej")
public class KwscValidator extends ProcessValidator implements CustomValdadorFormValidator {

    /**
     * A new map is built on every call, as an anonymous HashMap subclass whose instance
     * initializer adds the six entries. Activity identifiers not listed here get no entry, so a
     * lookup for them returns null.
     */
    @Override
	protected Map<String, Class<? extends CustomValdadorFormValidator>> activities() {
		return new HashMap<String, Class<? extends CustomValdadorFormValidator>>() {
			{
                put("rozpoczecie_procesu_weryfikacji_substancji_chemicznej", ValidateRozpoczecieProcesu.class);
                put("weryfikacja_wymagan_ikea", ValidateWymaganiaIkea.class);
                put("weryfikacja_wymagan_bhp", ValidateWymaganiaBhp.class);
                put("weryfikacja_wymagan_ochrony_srodowiska", ValidateWeryfikacjaOchronaSrodowiska.class);
                put("weryfikacja_wymagan_ochrony_przeciwpozarowej", ValidateWeryfikacjaOchronaPrzeciwpozarowa.class);
                put("decyzja_o_dopuszczeniu_do_uzytku", ValidateZgloszeniePrzezKierownika.class);
			}
		};
	}
}
