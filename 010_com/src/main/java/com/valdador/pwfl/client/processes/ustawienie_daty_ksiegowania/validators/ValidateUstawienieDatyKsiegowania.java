/*
 * Checks the posting-date form when the user chooses the ustaw action. Both the previous and the
 * new date are parsed as yyyy-MM-dd, and an error is added on data_ksiegowania when the new date
 * falls before the previous one. Equal dates pass. If either date cannot be parsed, only a warning
 * is logged and no error is reported.
 */
package com.valdador.pwfl.client.processes.ustawienie_daty_ksiegowania.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class ValidateUstawienieDatyKsiegowania implements CustomValdadorFormValidator {

    private static Logger logger = Logger.getLogger(ValidateUstawienieDatyKsiegowania.class);

    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... params) {

        // Any other action, for example one that leaves the form, skips the check entirely.
        if(form.getActionName().equals("ustaw")){

            try {

                // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls
                // over into the next month or year instead of failing.
                Date lastDate = new SimpleDateFormat("yyyy-MM-dd").parse(form.getVariables().get("poprzednia_data"));
                Date newDate = new SimpleDateFormat("yyyy-MM-dd").parse(form.getVariables().get("data_ksiegowania"));

                // Uses after(), so a new date equal to the previous one is accepted.
                if(lastDate.after(newDate)) errors.addFormFieldError("data_ksiegowania","Nowa data ksiegowania powinna być nie wczesniejsza od poprzedniej.");


            } catch (ParseException e){
                logger.warn("Nie udało się sparsować poprzedniej daty księgowania");
            }

        }
    }
}
