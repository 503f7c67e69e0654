/*
 * Selects which user name the data source provider passes as input.
 */
package com.valdador.pwfl.security.extraverifiers;

public enum ExtraAuthVerifierDataSourceValueProviderInputValueType {
    USERNAME,
    USERNAME_FROM_EXTERNAL_AUTHENTICATOR
}
