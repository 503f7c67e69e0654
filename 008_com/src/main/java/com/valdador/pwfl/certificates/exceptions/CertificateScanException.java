/*
 * Certificate error for scanning failures, built from a message with or without a cause, whose
 * getMessageKey always returns one fixed key.
 */
package com.valdador.pwfl.certificates.exceptions;

public class CertificateScanException extends CertificateBaseException {
    public CertificateScanException(String message) {
        super(message);
    }

    public CertificateScanException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String getMessageKey() {
        return "Blad_przy_wykrywaniu_certyfikatow";
    }
}
