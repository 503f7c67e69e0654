/*
 * Abstract base for certificate errors that carries a message and optional cause and requires each
 * subclass to supply a message key.
 */
package com.valdador.pwfl.certificates.exceptions;

import com.valdador.pwfl.util.exception.ServiceException;

public abstract class CertificateBaseException extends ServiceException {

    public CertificateBaseException(final String message) {
        super(message);
    }

    public CertificateBaseException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public abstract String getMessageKey();
}
