/*
 * Unchecked exception that carries only the message the caller supplies.
 */
package com.valdador.pwfl.indexer.exception;

public class IndexingBatchSizeTooLargeException extends RuntimeException {
    public IndexingBatchSizeTooLargeException(String message) {
        super(message);
    }
}
