/*
 * Reports whether a system parameter key may be changed, refusing only keys that resolve to a
 * parameter in the immutable list.
 */
package com.valdador.pwfl.administration.configuration;

import java.util.Arrays;
import java.util.List;

public class ImmutableSystemParameters {
    private static List<DefinedSystemParameter> immutableParameters = Arrays.asList(
            DefinedSystemParameter.ADMIN_PASSWORD);

    static public boolean canChange(String paramKey) {
        try {
            DefinedSystemParameter by = DefinedSystemParameter.byKey(paramKey);
            if(immutableParameters.contains(by)) {
                return false;
            }
            return true;
        }
        catch (IllegalArgumentException e) {
            return true;
        }
    }
}
