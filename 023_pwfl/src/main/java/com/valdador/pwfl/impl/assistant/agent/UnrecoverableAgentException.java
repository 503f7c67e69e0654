/*
 * Unchecked exception taking a message, optionally with the exception that caused it as its cause.
 */
package com.valdador.pwfl.impl.assistant.agent;

public class UnrecoverableAgentException extends RuntimeException {

    public UnrecoverableAgentException(String msg) {
        super(msg);
    }

    public UnrecoverableAgentException(String msg, Exception e) {
        super(msg, e);
    }

}
