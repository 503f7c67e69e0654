/*
 * Checks an invoice's decree combination against an external booking service over SOAP, but only
 * for companies for which ClientTools.companyBookInNav returns true. The form variables are
 * converted to object values and wrapped in a decree-data converter that uses a standard SOAP
 * parser. That converter, an authenticator built from SOAP auth data, and an endpoint chosen by
 * company symbol are combined into a CheckDecreeCombination, whose check() returns a message. A
 * non-empty message, or the text of any thrown exception, becomes a global error.
 */
package com.valdador.pwfl.client.faktury.validators;

import com.valdador.pwfl.client.navision.book.CheckDecreeCombination;
import com.valdador.pwfl.client.navision.book.SOAPDataParser;
import com.valdador.pwfl.client.navision.book.SOAPDataParserStandardImpl;
import com.valdador.pwfl.client.navision.book.SOAPDecreeDataConverter;
import com.valdador.pwfl.client.navision.book.SOAPDecreeDataConverterInvoiceImpl;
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
public class SprawdzenieKombinacjiDekretu implements CustomValdadorFormValidator {

    private final static Logger log = Logger.getLogger(SprawdzenieKombinacjiDekretu.class);

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
        Map<String, String> form = customActivityForm.getVariables();
        String companySymbol = form.get("spolka_symbol");
        // For other companies the whole block is skipped, so no SOAP call is made and no error is
        // added.
        if (ClientTools.companyBookInNav(companySymbol)) {
            Map<String, Object> oForm = ClientParserTools.parseToMapObjectValues(form);
            SOAPDataParser parser = new SOAPDataParserStandardImpl();
            SOAPDecreeDataConverter converter = new SOAPDecreeDataConverterInvoiceImpl(oForm, parser);
            SOAPAuthData authData = new SOAPAuthDataFromSharkConf();
            NAVAuthenticator authenticator = new NAVAuthenticatorImpl(authData);
            SOAPEndpointAdress endpointAdress = new SOAPEndpointAdressImpl(companySymbol);
            CheckDecreeCombination checkDecreeCombination = new CheckDecreeCombination(converter, authenticator, endpointAdress);
            // An empty result from check() means the combination passed and no error is recorded.
            String result = "";
            try {
                result = checkDecreeCombination.check();
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                // Falls back to toString when the exception has no message, so a failed call still
                // produces a non-empty error and blocks the form rather than passing silently.
                result = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            }
            if (!result.isEmpty()) {
                validationErrors.addGlobalError(result);
            }
        }
    }
}
