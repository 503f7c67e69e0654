/*
 * Immutable pair of a process id and its document count.
 */
package com.valdador.pwfl.archive;

public record ProcessDocumentCount(String processId, long count) {
}
