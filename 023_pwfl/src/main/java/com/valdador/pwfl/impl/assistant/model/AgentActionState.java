package com.valdador.pwfl.impl.assistant.model;

/**
 * COMPLETED may include unsuccessful runs, so check the result's success flag.
 */
public enum AgentActionState {
    /**
     * Action is waiting to be executed
     */
    PENDING,
    /**
     * Action has been completed (successfully or unsuccessfully)
     */
    COMPLETED,

    /**
     * Action has failed
     */
    FAILED
}
