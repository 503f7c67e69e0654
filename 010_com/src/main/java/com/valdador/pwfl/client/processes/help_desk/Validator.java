/*
 * Overrides activities() to map two help-desk activity ids to validator classes:
 * "rejestracja_nowego_zglo" to ValidateRejestracjaZgloszenia and "rozwiazanie_i_zamknieci" to
 * ValidateRozwiazanieZgloszenia. Other activity ids have no entry, and a new map is built on each
 * call.
 */
package com.valdador.pwfl.client.processes.help_desk;

import com.valdador.pwfl.client.processes.help_desk.validators.ValidateRejestracjaZgloszenia;
import com.valdador.pwfl.client.processes.help_desk.validators.ValidateRozwiazanieZgloszenia;
import com.valdador.pwfl.client.util.extension.validation.ProcessValidator;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

public class Validator extends ProcessValidator implements CustomValdadorFormValidator {

    @Override
    protected Map<String, Class<? extends CustomValdadorFormValidator>> activities() {
        return new HashMap<String, Class<? extends CustomValdadorFormValidator>>() {{
        	put("rejestracja_nowego_zglo", ValidateRejestracjaZgloszenia.class);
        	put("rozwiazanie_i_zamknieci", ValidateRozwiazanieZgloszenia.class);
        }};
    }
}
