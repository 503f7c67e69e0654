package com.valdador.pwfl.administration.application.plusproxy;

/**
 * No proxy application configuration of the id asked for.
 */
public class PlusProxyApplicationNotFoundException extends PlusProxyApplicationException {

    public PlusProxyApplicationNotFoundException(String id) {
        super("No proxy application configuration " + id);
    }
}
