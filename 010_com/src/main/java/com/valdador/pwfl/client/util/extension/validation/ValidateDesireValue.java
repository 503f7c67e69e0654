/*
 * Requires a form variable to match every regular expression in a configured list. The second
 * parameter holds a JSON array of patterns, the first gives the checked value and its field id,
 * the third the message. On the first pattern the value fails, the field's localized name is
 * looked up through an XPDL key built from package, process and field ids and appended to the
 * message as one global error.
 */
package com.valdador.pwfl.client.util.extension.validation;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja wypełnienia zmiennej pożądanymi znakami. Jako wymagane wartości należy podać wyrażenie regularne", parameters =
		{"Nazwa zmiennej", "Wymagane wartości", "Komunikat"})
public class ValidateDesireValue implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(ValidateDesireValue.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
						 CustomParameter... customParameters) {
		log.info("Validating ValidateDesireValue");

		JsonFactory factory = new JsonFactory();
		ObjectMapper mapper = new ObjectMapper(factory);
		String inputJSONParams = customParameters[1].getValue();
		// Each '|' becomes ',', so a list written as ["a"|"b"] parses as the array ["a","b"]; a
		// pipe inside a pattern is replaced too.
		inputJSONParams = inputJSONParams.replaceAll("[|]", ",");

		try {

			String[] inputParams = mapper.readValue(inputJSONParams, new TypeReference<String[]>(){});
			I18Nxpdl i18Xpdl = new I18Nxpdl();

			String message = customParameters[2].getValue();

			for(int i=0; i<inputParams.length; i++){

				String matcher = inputParams[i];
				String value = customParameters[0].getValue();

				// String.matches tests the whole value, so pattern [0-9]+ accepts "123" but
				// rejects "12a"; an empty pattern array adds no error.
				if(!value.matches(matcher)){

					String key = XpdlKey.forPackage(customActivityForm.getPackageId()).forProcess(customActivityForm.getProcessDefId()).forDataField(customParameters[0].getId()).getKey();

					String name = i18Xpdl.getString(key);

					validationErrors.addGlobalError(message+" "+name);
					// Stops at the first failing pattern, so at most one error is added.
					return;
				}
			}



		} catch (Exception e) {
			// Malformed JSON or an invalid pattern ends up here and is reported as a global error
			// carrying the exception text.
			log.error(e.getMessage(), e);
			validationErrors.addGlobalError("Error in ValidateForbiddenValue:"+e.getLocalizedMessage());
		}
	}
}
