package com.valdador.pwfl.form.validator;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;

/**
 * Definiuje walidator formularza.
 */
public interface CustomValdadorFormValidator {

    /**
     * Metoda walidacji formularza.
     * 
     * @param customActivityForm
     *            formularz zadania
     * @param validationErrors
     *            klasa wykorzystywana do raportowania błędów walidacji
     * @param customParameters
     *            parametry walidatora
     */
    void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters);

}
