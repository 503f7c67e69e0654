/*
 * Service exception for basic authentication configuration errors; it passes only a message to
 * ServiceException.
 */
package com.valdador.pwfl.administration.authentication.basic;

import com.valdador.pwfl.util.exception.ServiceException;

public class BasicAuthenticationConfigurationException extends ServiceException {

    public BasicAuthenticationConfigurationException(String message) {
        super(message);
    }
}
