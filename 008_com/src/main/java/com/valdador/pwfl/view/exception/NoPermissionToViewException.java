/*
 * Checked exception signalling the caller may not view something.
 */
package com.valdador.pwfl.view.exception;

public class NoPermissionToViewException extends Exception {

    public NoPermissionToViewException(String message) {
        super(message);
    }

}
