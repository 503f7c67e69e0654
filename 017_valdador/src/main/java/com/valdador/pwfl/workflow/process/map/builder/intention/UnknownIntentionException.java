/*
 * Unchecked exception with a fixed message, so throwing methods need not declare it.
 */
package com.valdador.pwfl.workflow.process.map.builder.intention;

public class UnknownIntentionException extends RuntimeException {

    public UnknownIntentionException() {
        super("Unknown user intention from prompt");
    }
}
