/*
 * Base unchecked exception for failures in handling saved process maps.
 */
package com.valdador.pwfl.xpdl.share.exception.lite;

public class XpdlDocumentLiteException extends RuntimeException {

    public XpdlDocumentLiteException(String message) {
        super(message);
    }
}
