/*
 * Certificate error that always takes an underlying cause with its message and returns one fixed
 * key for a keystore password problem.
 */
package com.valdador.pwfl.certificates.exceptions.keystore;

import com.valdador.pwfl.certificates.exceptions.CertificateBaseException;

public class KeystorePasswordException extends CertificateBaseException {

    public KeystorePasswordException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String getMessageKey() {
        return "Keystore_nieprawidlowe_haslo";
    }
}
