/*
 * Checked wrapper for a failure while adding Drive permissions, kept as the cause.
 */
package com.valdador.pwfl.workflow.form.documentview.google.drive.exception;

public class GoogleDriveAddGrantsException extends Exception {
    public GoogleDriveAddGrantsException(Throwable e) {
        super(e);
    }
}
