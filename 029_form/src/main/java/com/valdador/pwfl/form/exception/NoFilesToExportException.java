/*
 * ServiceException subtype that carries only a message, which is passed straight to the parent.
 */
package com.valdador.pwfl.form.exception;

import com.valdador.pwfl.util.exception.ServiceException;

public class NoFilesToExportException extends ServiceException {

    public NoFilesToExportException(String message) {
        super(message);
    }
}
