/*
 * Checked exception signalling the caller may not process something.
 */
package com.valdador.pwfl.view.exception;

public class NoPermissionToProcessException extends Exception {

    public NoPermissionToProcessException(String message) {
        super(message);
    }

}
