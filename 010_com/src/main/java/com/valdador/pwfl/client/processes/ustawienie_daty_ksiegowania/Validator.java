/*
 * Maps workflow activity names to the form validator classes that check them, as ProcessValidator
 * requires. Only the activity named ustawienie_daty gets a validator here.
 */
package com.valdador.pwfl.client.processes.ustawienie_daty_ksiegowania;

import com.valdador.pwfl.client.processes.ustawienie_daty_ksiegowania.validators.ValidateUstawienieDatyKsiegowania;
import com.valdador.pwfl.client.util.extension.validation.ProcessValidator;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

public class Validator extends ProcessValidator implements CustomValdadorFormValidator {

    @Override
    protected Map<String, Class<? extends CustomValdadorFormValidator>> activities() {
        // The anonymous HashMap subclass builds the map in one expression with an instance
        // initializer, and each call returns a new map.
        return new HashMap<String, Class<? extends CustomValdadorFormValidator>>() {
            {
                put("ustawienie_daty", ValidateUstawienieDatyKsiegowania.class);
            }
        };
    }
}
