/*
 * Checked exception whose constructors only forward message and cause to Exception, so it adds no
 * state beyond the standard throwable fields.
 */
package com.valdador.pwfl.archive.exception;

public class DocumentClassAlreadyExistException extends Exception {

    public DocumentClassAlreadyExistException() {
        super();
    }

    public DocumentClassAlreadyExistException(String string, Throwable t) {
        super(string, t);
    }

    public DocumentClassAlreadyExistException(String string) {
        super(string);
    }

    public DocumentClassAlreadyExistException(Throwable t) {
        super(t);
    }
}
