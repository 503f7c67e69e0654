package com.valdador.pwfl.prompting;

/**
 * Exception indicating problems with the external llm system.
 */
public class LlmException extends RuntimeException {

    /**
     * Creates a new exception with a specific message.
     *
     * @param message the detail message explaining the exception.
     */
    public LlmException(String message) {
        super(message);
    }

    /**
     * Creates a new exception with a specific message and cause.
     *
     * @param message the detail message explaining the exception.
     * @param e       the cause of the exception.
     */
    public LlmException(String message, Exception e) {
        // Extends RuntimeException, so this and its subclasses can be thrown without being
        // declared, with the cause kept attached.
        super(message, e);
    }
}
