package com.valdador.pwfl.archive.exception;

/**
 * The two document classes are associated already.
 */
public class DocumentClassAssociationAlreadyExistsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DocumentClassAssociationAlreadyExistsException(String message) {
        super(message);
    }
}
