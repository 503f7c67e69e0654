/*
 * Overrides activities() to map two activity ids of this process to validator classes:
 * "wybor_dostawcy" to ValidateWyborDostawcy and "komasowanie_zapotrzebow" to
 * ValidateGenerowanieZamowienia. Activities without an entry get no mapping here, and a new map is
 * built on each call.
 */
package com.valdador.pwfl.client.processes.komasowanie_zapotrzebowan;

import com.valdador.pwfl.client.processes.komasowanie_zapotrzebowan.validators.ValidateGenerowanieZamowienia;
import com.valdador.pwfl.client.processes.komasowanie_zapotrzebowan.validators.ValidateWyborDostawcy;
import com.valdador.pwfl.client.util.extension.validation.ProcessValidator;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

public class Validator extends ProcessValidator implements CustomValdadorFormValidator {

    @Override
    protected Map<String, Class<? extends CustomValdadorFormValidator>> activities() {
        return new HashMap<String, Class<? extends CustomValdadorFormValidator>>() {{
        	put("wybor_dostawcy", ValidateWyborDostawcy.class);
        	put("komasowanie_zapotrzebow", ValidateGenerowanieZamowienia.class);
        }};
    }
}
