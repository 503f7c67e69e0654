/*
 * Unchecked exception that wraps a cause together with a message.
 */
package com.valdador.pwfl.indexer.exception;

public class IndexingException extends RuntimeException {
    public IndexingException(String message, Throwable cause) {
        super(message, cause);
    }
}
