/*
 * Service-level exception for OneDrive application operations that passes only its message to
 * ServiceException.
 */
package com.valdador.pwfl.administration.application.onedrive;

import com.valdador.pwfl.util.exception.ServiceException;

public class OneDriveApplicationException extends ServiceException {
    public OneDriveApplicationException(String message) {
        super(message);
    }
}
