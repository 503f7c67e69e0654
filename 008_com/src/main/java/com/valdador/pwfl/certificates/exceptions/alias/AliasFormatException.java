/*
 * Certificate error built from a message alone, whose getMessageKey always returns one fixed key
 * for alias format problems.
 */
package com.valdador.pwfl.certificates.exceptions.alias;

import com.valdador.pwfl.certificates.exceptions.CertificateBaseException;

public class AliasFormatException extends CertificateBaseException {
    public AliasFormatException(final String message) {
        super(message);
    }

    @Override
    public String getMessageKey() {
        return "Wybrany_alias_ma_nieprawidlowy_format";
    }
}
