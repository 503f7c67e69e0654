/*
 * Task lifecycle states; unlike action states, these add SKIPPED.
 */
package com.valdador.pwfl.assistant.model;

public enum AgentTaskState {

    PENDING, COMPLETED, FAILED, SKIPPED
}
