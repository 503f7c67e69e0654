/*
 * Service-layer exception for Google Drive application errors that passes only a message to
 * ServiceException.
 */
package com.valdador.pwfl.administration.application.googledrive;

import com.valdador.pwfl.util.exception.ServiceException;

public class GoogleDriveApplicationException extends ServiceException {
    public GoogleDriveApplicationException(String message) {
        super(message);
    }
}
