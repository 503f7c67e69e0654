/*
 * Unchecked exception without message; ElasticClient throws it when delete-by-query fails.
 */
package com.valdador.pwfl.indexer.exception;

public class DeleteRequestException extends RuntimeException {
}
