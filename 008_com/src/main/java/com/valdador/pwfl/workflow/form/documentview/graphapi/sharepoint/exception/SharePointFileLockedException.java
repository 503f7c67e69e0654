package com.valdador.pwfl.workflow.form.documentview.graphapi.sharepoint.exception;

import com.valdador.pwfl.util.exception.ServiceException;

/**
 * Exception thrown when a SharePoint file is locked (checked out) by another user.
 */
public class SharePointFileLockedException extends ServiceException {
    
    /**
     * Use when there is no underlying error to carry.
     */
    public SharePointFileLockedException(String message) {
        super(message);
    }
    
    /**
     * Pass the cause when wrapping a lower-level error so its stack trace is kept.
     */
    public SharePointFileLockedException(String message, Throwable cause) {
        super(message, cause);
    }
}
