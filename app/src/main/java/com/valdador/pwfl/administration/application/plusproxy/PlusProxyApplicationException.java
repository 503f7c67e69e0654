package com.valdador.pwfl.administration.application.plusproxy;

import com.valdador.pwfl.util.exception.ServiceException;

/**
 * A proxy application configuration that can't be saved as given.
 */
public class PlusProxyApplicationException extends ServiceException {

    public PlusProxyApplicationException(String message) {
        super(message);
    }
}
