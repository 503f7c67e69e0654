/*
 * One side of an ExtraAuthVerifier comparison; returning null makes it fail.
 */
package com.valdador.pwfl.security.extraverifiers;

import java.util.List;

public interface ExtraAuthVerifierValueProvider {
    List<String> getValuesToCompare(AuthenticationParameters authenticationParameters);
}
