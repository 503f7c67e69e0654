/*
 * Binds the invoice-flow process to per-activity form validators: the class is itself a form
 * validator and, through the inherited ProcessValidator behaviour, supplies the table below that
 * pairs activity ids with validator classes.
 */
package com.valdador.pwfl.client.processes.obieg_faktur;

import com.valdador.pwfl.client.processes.obieg_faktur.validators.ValidatePrzegladFaktury;
import com.valdador.pwfl.client.processes.obieg_faktur.validators.ValidateReklamacjaIlosciowa;
import com.valdador.pwfl.client.processes.obieg_faktur.validators.ValidateZatwierdzenieKsiegowe;
import com.valdador.pwfl.client.processes.obieg_faktur.validators.ValidateZatwierdzenieMerytoryczne;
import com.valdador.pwfl.client.util.extension.validation.ProcessValidator;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

public class OFValidator extends ProcessValidator implements CustomValdadorFormValidator
{

    /**
     * Builds a fresh map on each call as an anonymous HashMap subclass filled in its instance
     * initializer; an activity id absent from it has no validator class here.
     */
    @Override
    protected Map<String, Class<? extends CustomValdadorFormValidator>> activities()
    {
        return new HashMap<String, Class<? extends CustomValdadorFormValidator>>(){{
            put("zatwierdzenie_merytoryczne", ValidateZatwierdzenieMerytoryczne.class);
            put("przeglad_faktury", ValidatePrzegladFaktury.class);
            put("zatwierdzenie_ksiegowe", ValidateZatwierdzenieKsiegowe.class);
            put("reklamacja_ilosciowa", ValidateReklamacjaIlosciowa.class);
        }};
    }
}
