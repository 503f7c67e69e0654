/*
 * Unchecked error for a dashboard id that matches no stored dashboard.
 */
package com.valdador.pwfl.dashboard.exception;

public class DashboardNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DashboardNotFoundException(Object subject) {
        super("No dashboard " + subject);
    }
}
