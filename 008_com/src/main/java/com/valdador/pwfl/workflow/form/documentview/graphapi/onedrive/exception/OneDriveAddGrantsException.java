/*
 * Checked exception that carries only a wrapped cause; the Throwable constructor derives its
 * message from that cause.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.exception;

public class OneDriveAddGrantsException extends Exception {
    public OneDriveAddGrantsException(Throwable cause) {
        super(cause);
    }
}
