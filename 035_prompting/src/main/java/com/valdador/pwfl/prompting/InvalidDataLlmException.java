package com.valdador.pwfl.prompting;

/**
 * Exception indicating problems with invalid data provided to the llm system.
 */
public class InvalidDataLlmException extends LlmException {

    /**
     * Creates a new exception with a specific message.
     *
     * @param message the detail message explaining the exception.
     */
    public InvalidDataLlmException(String message) {
        super(message);
    }

    /**
     * Creates a new exception with a specific message and cause.
     *
     * @param message the detail message explaining the exception.
     * @param e       the cause of the exception.
     */
    public InvalidDataLlmException(String message, Exception e) {
        // Keeps the cause. A catch of LlmException also catches this, so catch this type first to
        // handle invalid data separately.
        super(message, e);
    }
}
