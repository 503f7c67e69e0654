package com.valdador.pwfl.impl.assistant.model;

/**
 * Unlike actions, a task can also end as SKIPPED.
 */
public enum AgentTaskState {
    /**
     * Task is waiting to be executed
     */
    PENDING,
    /**
     * Task has been completed
     */
    COMPLETED,
    /**
     * Task execution failed
     */
    FAILED,
    /**
     * Task has been skipped
     */
    SKIPPED
}
