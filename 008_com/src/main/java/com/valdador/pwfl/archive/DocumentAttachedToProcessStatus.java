/*
 * Two-state flag: whether a document is attached to a process.
 */
package com.valdador.pwfl.archive;

public enum DocumentAttachedToProcessStatus {
    ATTACHED,
    NOT_ATTACHED
}
