package com.valdador.pwfl.archive.exception;

import com.valdador.pwfl.util.exception.ServiceException;

/**
 * Service-level error for a missing document; the message passes through unchanged.
 */
public class DocumentNotFoundException extends ServiceException {

    public DocumentNotFoundException(String message) {
        super(message);
    }

}
