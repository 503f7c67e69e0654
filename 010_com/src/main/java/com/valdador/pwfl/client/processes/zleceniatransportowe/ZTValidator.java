/*
 * Supplies, through activities(), a validator class per activity id:
 * "opracowanie_zlecenia_transportowego" maps to ValidateOpracowanieZleceniaTransportowego.
 */
package com.valdador.pwfl.client.processes.zleceniatransportowe;

import com.valdador.pwfl.client.processes.zleceniatransportowe.validators.ValidateOpracowanieZleceniaTransportowego;
import com.valdador.pwfl.client.util.extension.validation.ProcessValidator;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

@CustomValidator(description = "Walidator procesu zleceń transportowych")
public class ZTValidator extends ProcessValidator implements CustomValdadorFormValidator {

    @Override
    protected Map<String, Class<? extends CustomValdadorFormValidator>> activities() {
        // The double-brace initializer creates an anonymous HashMap subclass, and each call
        // returns a new map; more activities are added with further put lines.
        return new HashMap<String, Class<? extends CustomValdadorFormValidator>>() {{
            put("opracowanie_zlecenia_transportowego", ValidateOpracowanieZleceniaTransportowego.class);
        }};
    }
}
