/*
 * Checks an authentication by comparing two value lists that pluggable providers derive from the
 * same parameters. The check fails when either list is null, and otherwise passes only when both
 * lists hold the same elements with the same counts, optionally ignoring case. Every failing
 * outcome is logged as a warning before returning false.
 */
package com.valdador.pwfl.security.extraverifiers;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Slf4j
@AllArgsConstructor
public class ExtraAuthVerifier {

    @Getter
    private ExtraAuthVerifierValueProvider firstValueProvider;
    @Getter
    private ExtraAuthVerifierValueProvider secondValueProvider;
    /**
     * When true, both lists are lower-cased before they are compared.
     */
    private boolean ignoreCase;

    public boolean isValid(AuthenticationParameters authenticationParameters) {
        List<String> firstValues = firstValueProvider.getValuesToCompare(authenticationParameters);
        List<String> secondValues = secondValueProvider.getValuesToCompare(authenticationParameters);

        if (firstValues == null && secondValues == null) {
            log.warn("Both extra auth verifier values are null");
            return false;
        }
        if (firstValues == null || secondValues == null) {
            // StringUtils.join returns null for the null list, so the message shows "null" instead
            // of throwing.
            String first = StringUtils.join(firstValues, ',');
            String second = StringUtils.join(secondValues, ',');
            log.warn(String
                    .format("One of extra auth verifier values is null. First value: %s , second value: %s", first,
                            second));
            return false;
        }

        if (ignoreCase) {
            firstValues = firstValues.stream().map(String::toLowerCase).collect(Collectors.toList());
            secondValues = secondValues.stream().map(String::toLowerCase).collect(Collectors.toList());
        }

        // Order is ignored but counts matter: [a, b] equals [b, a], while [a, a] differs from [a];
        // two empty lists are equal and pass.
        boolean valid = CollectionUtils.isEqualCollection(firstValues, secondValues);

        if (!valid) {
            String first = StringUtils.join(firstValues, ',');
            String second = StringUtils.join(secondValues, ',');
            log.warn(String.format("Extra auth verifier values are not equal: (%s) != (%s)", first, second));
        }
        return valid;
    }

}
