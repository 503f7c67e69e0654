/*
 * Checked exception with a fixed message that embeds the given file id (a null id prints as null)
 * and has no cause.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.exception;

public class OneDriveFileNotExistsException extends Exception {
    public OneDriveFileNotExistsException(Long fileId) {
        super("Can not remove grants from One Drive file because file id = " + fileId + " not exists in one drive disk.");
    }
}
