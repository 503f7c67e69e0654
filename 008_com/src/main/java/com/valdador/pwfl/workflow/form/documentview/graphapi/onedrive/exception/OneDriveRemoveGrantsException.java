/*
 * Checked exception that carries only a wrapped cause; its message comes from the cause as the
 * Throwable constructor derives it.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.exception;

public class OneDriveRemoveGrantsException extends Exception {
    public OneDriveRemoveGrantsException(Throwable cause) {
        super(cause);
    }
}
