/*
 * Runtime exception with two constructors, one taking just a message, one also wrapping a cause.
 */
package com.valdador.pwfl.impl.assistant.agent;

public class AgentPhaseException extends RuntimeException {

    public AgentPhaseException(String msg) {
        super(msg);
    }

    public AgentPhaseException(String msg, Exception e) {
        super(msg, e);
    }

}
