/*
 * Supplies ProcessValidator, through activities(), with a map from this process's activity ids to
 * the form validator class for each.
 */
package com.valdador.pwfl.client.processes.zglaszanie_zapotrzebowan;

import com.valdador.pwfl.client.processes.zglaszanie_zapotrzebowan.validators.ValidateAkceptacja;
import com.valdador.pwfl.client.processes.zglaszanie_zapotrzebowan.validators.ValidateKonsultacja;
import com.valdador.pwfl.client.processes.zglaszanie_zapotrzebowan.validators.ValidateRejestracjaZapotrzebowania;
import com.valdador.pwfl.client.processes.zglaszanie_zapotrzebowan.validators.ValidateUzupelnienieDanych;
import com.valdador.pwfl.client.processes.zglaszanie_zapotrzebowan.validators.ValidateZapotrzebowanieDoRealizacji;
import com.valdador.pwfl.client.util.extension.validation.ProcessValidator;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

public class Validator extends ProcessValidator implements
		CustomValdadorFormValidator {
	
	@Override
	protected Map<String, Class<? extends CustomValdadorFormValidator>> activities() {
		// Double-brace initialization builds a new anonymous HashMap subclass on every call, and
		// it keeps a reference to this Validator.
		return new HashMap<String, Class<? extends CustomValdadorFormValidator>>() {{
        	put("rejestracja", ValidateRejestracjaZapotrzebowania.class);
        	put("konsult_zap", ValidateUzupelnienieDanych.class);
        	put("konsultacja", ValidateKonsultacja.class);
        	// akc_przelozony, akc_dyrektor and akc_dyr_naczelny all use ValidateAkceptacja, so a
        	// change to that class affects all three acceptance steps.
        	put("akc_przelozony", ValidateAkceptacja.class);
        	put("akc_dyrektor", ValidateAkceptacja.class);
        	put("akc_dyr_naczelny", ValidateAkceptacja.class);
        	put("zamowienie", ValidateZapotrzebowanieDoRealizacji.class);
        }}; 
	}

}
