/*
 * Certificate error built from a message alone, returning one fixed message key for a requested
 * alias that does not exist.
 */
package com.valdador.pwfl.certificates.exceptions.alias;

import com.valdador.pwfl.certificates.exceptions.CertificateBaseException;

public class NoSuchAliasException extends CertificateBaseException {

    public NoSuchAliasException(String message) {
        super(message);
    }

    @Override
    public String getMessageKey() {
        return "Wybrany_certyfikat_nie_istnieje";
    }
}
