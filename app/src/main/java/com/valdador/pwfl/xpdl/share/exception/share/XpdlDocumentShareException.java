/*
 * Unchecked exception raised when a sharing step is not allowed in the map's current state.
 */
package com.valdador.pwfl.xpdl.share.exception.share;

public class XpdlDocumentShareException extends RuntimeException {

    public XpdlDocumentShareException(String message) {
        super(message);
    }
}
