/*
 * Checks the booking combination of the demand form against an external SOAP service, but only for
 * companies where ClientTools.companyBookInNav is true. The string form values are converted to an
 * object map, which an order-specific converter turns into request data using a standard parser.
 * Authentication comes from SOAPAuthDataFromSharkConf and the endpoint is chosen from the company
 * symbol. The check returns a message string, where empty means success; any non-empty message,
 * including one taken from a thrown exception, becomes a global error.
 */
package com.valdador.pwfl.client.zapotrzebowania.validators;

import com.valdador.pwfl.client.navision.book.CheckDecreeCombination;
import com.valdador.pwfl.client.navision.book.SOAPDataParser;
import com.valdador.pwfl.client.navision.book.SOAPDataParserStandardImpl;
import com.valdador.pwfl.client.navision.book.SOAPDecreeDataConverter;
import com.valdador.pwfl.client.navision.book.SOAPDecreeDataConverterOrderImpl;
import com.valdador.pwfl.client.navision.book.SOAPEndpointAdress;
import com.valdador.pwfl.client.navision.book.SOAPEndpointAdressImpl;
import com.valdador.pwfl.client.soap.NAVAuthenticator;
import com.valdador.pwfl.client.soap.NAVAuthenticatorImpl;
import com.valdador.pwfl.client.soap.SOAPAuthData;
import com.valdador.pwfl.client.soap.SOAPAuthDataFromSharkConf;
import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.client.tools.ClientTools;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description = "Sprawdzenie kombinacji dekretu")
public class SprawdzenieKombinacjiTabeliZapotrzebowan implements CustomValdadorFormValidator {

	private static final Logger log = Logger.getLogger(SprawdzenieKombinacjiTabeliZapotrzebowan.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		Map<String, String> form = customActivityForm.getVariables();
		String companySymbol = form.get("spolka_symbol");
		// For other companies no call is made and the form passes this validator.
		if (ClientTools.companyBookInNav(companySymbol)) {
			Map<String, Object> oForm = ClientParserTools.parseToMapObjectValues(form);
			SOAPDataParser parser = new SOAPDataParserStandardImpl();
			SOAPDecreeDataConverter converter = new SOAPDecreeDataConverterOrderImpl(oForm, parser);
			SOAPAuthData authData = new SOAPAuthDataFromSharkConf();
			NAVAuthenticator authenticator = new NAVAuthenticatorImpl(authData);
			SOAPEndpointAdress endpointAdress = new SOAPEndpointAdressImpl(companySymbol);
			CheckDecreeCombination checkDecreeCombination = new CheckDecreeCombination(converter, authenticator,
					endpointAdress);
			// Empty means success; anything left here after the call blocks the form.
			String result = "";
			try {
				result = checkDecreeCombination.check();
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);

				// Errors are reported as validation messages rather than thrown; toString is used
				// when the exception has no message, so the result is never null.
				result = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			}

			if (!result.isEmpty()) {
				validationErrors.addGlobalError(result);
			}
		}
	}

}
