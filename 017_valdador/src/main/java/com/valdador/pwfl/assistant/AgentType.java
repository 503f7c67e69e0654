/*
 * Kinds of agent: one constant each for the main, variable and transition agents.
 */
package com.valdador.pwfl.assistant;

public enum AgentType {
    MAIN,
    VARIABLE,
    TRANSITION
}
