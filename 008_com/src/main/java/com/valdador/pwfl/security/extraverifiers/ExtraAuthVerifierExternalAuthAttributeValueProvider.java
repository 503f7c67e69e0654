/*
 * Uses the values of the configured external attribute as comparison values.
 */
package com.valdador.pwfl.security.extraverifiers;

import java.util.List;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class ExtraAuthVerifierExternalAuthAttributeValueProvider implements ExtraAuthVerifierValueProvider {
    private String attributeName;

    @Override
    @Nullable
    public List<String> getValuesToCompare(AuthenticationParameters authenticationParameters) {
        // A missing attribute yields null, which ExtraAuthVerifier treats as a failure.
        return authenticationParameters.getAttributes().get(attributeName);
    }
}
