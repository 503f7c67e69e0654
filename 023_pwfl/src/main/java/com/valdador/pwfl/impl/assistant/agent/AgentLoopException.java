/*
 * Unchecked exception built from a message alone, or from a message plus a causing exception.
 */
package com.valdador.pwfl.impl.assistant.agent;

public class AgentLoopException extends RuntimeException {

    public AgentLoopException(String msg) {
        super(msg);
    }

    public AgentLoopException(String msg, Exception e) {
        super(msg, e);
    }

}
