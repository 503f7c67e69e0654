/*
 * Supplies one fixed value for comparison, whatever the authentication parameters.
 */
package com.valdador.pwfl.security.extraverifiers;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class ExtraAuthVerifierStaticValueProvider implements ExtraAuthVerifierValueProvider {
    private String staticValue;

    @Override
    public List<String> getValuesToCompare(AuthenticationParameters authenticationParameters) {
        // A one-element list, so a match needs the other provider to return exactly that single
        // value.
        return Arrays.asList(staticValue);
    }
}
