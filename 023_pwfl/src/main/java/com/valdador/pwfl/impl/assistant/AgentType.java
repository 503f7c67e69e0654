/*
 * Lists three agent kinds as plain constants: MAIN, VARIABLE and TRANSITION.
 */
package com.valdador.pwfl.impl.assistant;

public enum AgentType {
    MAIN,
    VARIABLE,
    TRANSITION
}
