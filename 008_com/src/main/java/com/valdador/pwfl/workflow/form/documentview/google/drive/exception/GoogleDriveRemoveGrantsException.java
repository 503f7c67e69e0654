/*
 * Checked wrapper for a failure while removing Drive permissions, kept as the cause.
 */
package com.valdador.pwfl.workflow.form.documentview.google.drive.exception;

public class GoogleDriveRemoveGrantsException extends Exception {
    public GoogleDriveRemoveGrantsException(Throwable e) {
        super(e);
    }
}
