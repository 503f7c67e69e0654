/*
 * Unchecked exception carrying a message and, optionally, the exception that caused it.
 */
package com.valdador.pwfl.prompting;

public class LlmException extends RuntimeException {

    public LlmException(String message) {
        super(message);
    }

    public LlmException(String message, Exception e) {
        super(message, e);
    }
}
