package com.valdador.pwfl.archive.exception;

/**
 * No association of document classes has the given id.
 */
public class DocumentClassAssociationDoesNotExistException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DocumentClassAssociationDoesNotExistException(String message) {
        super(message);
    }
}
