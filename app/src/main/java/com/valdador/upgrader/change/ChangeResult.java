/*
 * Outcome of one change as ChangeExecutor builds it: EXECUTED with a null exception, or FAILED
 * with the exception that stopped it. isFailed looks at the status alone.
 */
package com.valdador.upgrader.change;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class ChangeResult {

    public enum ExecutionStatus {
        EXECUTED, FAILED
    }

    private final Change change;

    private final ExecutionStatus executionStatus;

    private final Exception exception;

    public boolean isFailed() {
        return executionStatus == ExecutionStatus.FAILED;
    }
}
