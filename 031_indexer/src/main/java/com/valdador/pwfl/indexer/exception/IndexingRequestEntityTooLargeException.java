/*
 * Unchecked exception without message; ElasticClient throws it when bulk indexing gets HTTP 413.
 */
package com.valdador.pwfl.indexer.exception;

public class IndexingRequestEntityTooLargeException extends RuntimeException {
}
