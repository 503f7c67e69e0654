/*
 * Lifecycle states of an agent action.
 */
package com.valdador.pwfl.assistant.model;

public enum AgentActionState {

    PENDING, COMPLETED, FAILED
}
