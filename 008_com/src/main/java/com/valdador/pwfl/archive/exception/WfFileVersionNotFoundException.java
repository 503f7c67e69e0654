/*
 * ServiceException subtype that only forwards its message to the parent constructor.
 */
package com.valdador.pwfl.archive.exception;

import com.valdador.pwfl.util.exception.ServiceException;

public class WfFileVersionNotFoundException extends ServiceException {

    public WfFileVersionNotFoundException(String message) {
        super(message);
    }
}
