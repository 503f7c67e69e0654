/*
 * Unchecked error for a gadget id or kind key that matches nothing.
 */
package com.valdador.pwfl.dashboard.exception;

public class GadgetNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GadgetNotFoundException(Object subject) {
        super("No gadget " + subject);
    }
}
