/*
 * Thrown when an id, null included, finds no saved process map. It keeps the id that was asked
 * for.
 */
package com.valdador.pwfl.xpdl.share.exception.lite;

import lombok.Getter;

@Getter
public class XpdlDocumentLiteNotFoundException extends XpdlDocumentLiteException {

    private final Long id;

    public XpdlDocumentLiteNotFoundException(Long id) {
        super("No process map with id " + id);
        this.id = id;
    }
}
