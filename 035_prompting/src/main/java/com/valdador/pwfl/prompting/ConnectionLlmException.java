package com.valdador.pwfl.prompting;

/**
 * Exception indicating problems with the connection to the external llm system.
 */
public class ConnectionLlmException extends LlmException {

    /**
     * Creates a new exception with a specific message.
     *
     * @param message the detail message explaining the exception.
     */
    public ConnectionLlmException(String message) {
        super(message);
    }

    /**
     * Creates a new exception with a specific message and cause.
     *
     * @param message the detail message explaining the exception.
     * @param e       the cause of the exception.
     */
    public ConnectionLlmException(String message, Exception e) {
        // Keeps the original exception as the cause. As an LlmException subclass it is unchecked
        // and caught by LlmException handlers.
        super(message, e);
    }
}
