/*
 * Unchecked exception holding only a message, so throwers need no throws clause.
 */
package com.valdador.pwfl.impl.assistant;

public class GenerationCancelledException extends RuntimeException {
    public GenerationCancelledException(String message) {
        super(message);
    }
}
