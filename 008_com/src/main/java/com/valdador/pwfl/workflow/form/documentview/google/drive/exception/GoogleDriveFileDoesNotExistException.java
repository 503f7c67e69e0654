/*
 * Checked error naming the Drive file id that was not found; a null id prints as "null".
 */
package com.valdador.pwfl.workflow.form.documentview.google.drive.exception;

public class GoogleDriveFileDoesNotExistException extends Exception {
    public GoogleDriveFileDoesNotExistException(Long fileId) {
        // The text always speaks of removing grants, though addGrantsToGoogleDriveFile declares
        // this exception too.
        super("Can not remove grants from Google Docs file because file id = " + fileId + " does not exist" +
                " in google Docs disk.");
    }
}
