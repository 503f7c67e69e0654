/*
 * Unchecked error for a dashboard name its owner already uses; the message quotes the name.
 */
package com.valdador.pwfl.dashboard.exception;

public class DashboardAlreadyExistsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DashboardAlreadyExistsException(Object subject) {
        super("A dashboard already has the name " + subject);
    }
}
