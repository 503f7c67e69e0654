/*
 * Rejects a form whose start date and time fall after its end date and time. The four text
 * parameters are joined into two date-time strings, parsed as local times without a zone, and
 * compared; when the start is strictly later, the fifth parameter's value is added as a global
 * error.
 */
package com.valdador.pwfl.client.util.extension.validation;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

@CustomValidator(description = "Sprawdzanie czy podana data z godziną jest wcześniejsza niż druga data z godziną", parameters =
		{"Data początkowa", "Godzina początkowa", "Data końcowa", "Godzina końcowa", "Komunikat"})
public class ValidateDatesWithTime implements CustomValdadorFormValidator {

    private static Logger log = Logger.getLogger(ValidateDatesWithTime.class);

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
                         CustomParameter... customParameters) {

        log.info("Validating ValidateDatesWithTime");

        String startDate = customParameters[0].getValue(); //"yyyy-MM-dd"
        String startTime = customParameters[1].getValue(); //"HH:mm:ss"
        String endDate = customParameters[2].getValue(); //"yyyy-MM-dd"
        String endTime = customParameters[3].getValue(); //"HH:mm:ss"
        String pattern = "yyyy-MM-dd HH:mm:ss";

        // Date and time are joined with one space to fit the pattern; text that does not fit
        // throws IllegalArgumentException, which is not caught here, so the method ends without
        // adding an error.
        LocalDateTime jodaStartDate = LocalDateTime.parse((startDate + " " + startTime), DateTimeFormat.forPattern(pattern));
        LocalDateTime jodaEndDate = LocalDateTime.parse(endDate + " " + endTime, DateTimeFormat.forPattern(pattern));

        // Equal moments pass because isAfter is strict: on the same date, start 10:00:00 with end
        // 09:30:00 is an error, while 10:00:00 with 10:00:00 is not.
        if (jodaStartDate.isAfter(jodaEndDate)) {
            validationErrors.addGlobalError(customParameters[4].getValue());
        }
    }
}
